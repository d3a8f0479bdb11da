/*
 * Search state: the query text, a loading flag, the results, error text and a searched flag that
 * starts false.
 */
package ru.brirovio.amapp

import ru.brirovio.amapp.data.RecipeSummary

data class SearchState(
    val query: String = "",
    val loading: Boolean = false,
    val results: List<RecipeSummary> = emptyList(),
    val error: String? = null,
    val searched: Boolean = false,
)
