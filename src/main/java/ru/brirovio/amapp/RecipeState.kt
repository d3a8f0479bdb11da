/*
 * Single recipe state: a loading flag, the loaded recipe and error text, empty by default.
 */
package ru.brirovio.amapp

import ru.brirovio.amapp.data.Recipe

data class RecipeState(
    val loading: Boolean = false,
    val recipe: Recipe? = null,
    val error: String? = null,
)
