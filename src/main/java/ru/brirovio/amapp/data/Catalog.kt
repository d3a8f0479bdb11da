/*
 * Kotlinx-serialized catalog payload; JSON key total_recipes fills totalRecipes, and absent keys
 * take the defaults shown.
 */
package ru.brirovio.amapp.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Catalog(
    val edition: Edition? = null,
    @SerialName("total_recipes") val totalRecipes: Int = 0,
    val sections: List<Section> = emptyList(),
)
