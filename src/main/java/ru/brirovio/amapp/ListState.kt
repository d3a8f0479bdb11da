/*
 * Paged recipe list state: separate flags for the first load and for loading more, the items so
 * far, page counters and error text.
 */
package ru.brirovio.amapp

import ru.brirovio.amapp.data.RecipeSummary

data class ListState(
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val items: List<RecipeSummary> = emptyList(),
    val page: Int = 0,
    val pages: Int = 0,
    val total: Int = 0,
    val error: String? = null,
)
