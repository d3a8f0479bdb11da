/*
 * Returns an AppViewModel for any requested class, built from the repository and favorites store
 * that AmApp sets in onCreate.
 */
package ru.brirovio.amapp

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AppViewModelFactory(private val app: AmApp) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        AppViewModel(app.repository, app.favorites) as T
}
