/*
 * Page list state: a loading flag, the loaded page entries and error text, empty by default.
 */
package ru.brirovio.amapp

import ru.brirovio.amapp.data.PageEntry

data class PagesState(
    val loading: Boolean = false,
    val pages: List<PageEntry> = emptyList(),
    val error: String? = null,
)
