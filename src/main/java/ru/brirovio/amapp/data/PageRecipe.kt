/*
 * Serializable slug-and-title pair; decoding fails if either key is missing.
 */
package ru.brirovio.amapp.data

import kotlinx.serialization.Serializable

@Serializable
data class PageRecipe(
    val slug: String,
    val title: String,
)
