package ru.brirovio.amapp.data

import kotlinx.serialization.Serializable

@Serializable
data class Favorite(
    val slug: String,
    val title: String,
    val sectionTitle: String? = null,
)
