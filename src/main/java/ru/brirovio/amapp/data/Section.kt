/*
 * Describes a serializable section whose children are sections too, forming a tree; missing counts
 * and children default to zero and empty.
 */
package ru.brirovio.amapp.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Section(
    val id: Int,
    val title: String,
    val slug: String,
    @SerialName("recipes_count") val recipesCount: Int = 0,
    val children: List<Section> = emptyList(),
)
