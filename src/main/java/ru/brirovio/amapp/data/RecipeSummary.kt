/*
 * Holds a serializable summary record; missing optional keys decode as null, with views defaulting
 * to 0 and verified to false.
 */
package ru.brirovio.amapp.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * id, title and slug have no defaults, so decoding fails without them; sourcePage reads the
 * "source_page" key.
 */
@Serializable
data class RecipeSummary(
    val id: Int,
    val title: String,
    val slug: String,
    val section: SectionRef? = null,
    val excerpt: String? = null,
    val servings: Int? = null,
    @SerialName("source_page") val sourcePage: Int? = null,
    val views: Int = 0,
    val verified: Boolean = false,
)
