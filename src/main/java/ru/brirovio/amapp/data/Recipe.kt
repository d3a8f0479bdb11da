/*
 * Holds one recipe decoded with kotlinx.serialization, mapping snake_case JSON keys to Kotlin
 * properties through SerialName and nesting section references, ingredients and steps.
 */
package ru.brirovio.amapp.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, title and slug lack defaults, so decoding fails without them; every other key may be
 * absent and falls back to null, false or an empty list.
 */
@Serializable
data class Recipe(
    val id: Int,
    val title: String,
    val slug: String,
    val section: SectionRef? = null,
    val sections: List<SectionRef> = emptyList(),
    val description: String? = null,
    val servings: Int? = null,
    @SerialName("source_note") val sourceNote: String? = null,
    @SerialName("prep_minutes") val prepMinutes: Int? = null,
    @SerialName("cook_minutes") val cookMinutes: Int? = null,
    @SerialName("time_estimated") val timeEstimated: Boolean = false,
    @SerialName("source_page") val sourcePage: Int? = null,
    @SerialName("source_image") val sourceImage: String? = null,
    @SerialName("source_thumb") val sourceThumb: String? = null,
    val verified: Boolean = false,
    val ingredients: List<Ingredient> = emptyList(),
    val steps: List<Step> = emptyList(),
)
