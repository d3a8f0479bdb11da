/*
 * Serializable record of one page: its number, optional image, thumbnail and dimensions, plus
 * recipes defaulting to an empty list.
 */
package ru.brirovio.amapp.data

import kotlinx.serialization.Serializable

@Serializable
data class PageEntry(
    val page: Int,
    val image: String? = null,
    val thumb: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val recipes: List<PageRecipe> = emptyList()
)
