/*
 * Serializable wrapper whose required data key holds exactly one Recipe.
 */
package ru.brirovio.amapp.data

import kotlinx.serialization.Serializable

@Serializable
data class RecipeEnvelope(
    val data: Recipe,
)
