/*
 * Decodes a page of recipe summaries with its metadata; missing fields become empty defaults.
 */
package ru.brirovio.amapp.data

import kotlinx.serialization.Serializable

@Serializable
data class RecipesEnvelope(
    val data: List<RecipeSummary> = emptyList(),
    val meta: PageMeta = PageMeta(),
)
