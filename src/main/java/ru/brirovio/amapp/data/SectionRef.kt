/*
 * Serializable section reference holding only slug and title, without counts or children.
 */
package ru.brirovio.amapp.data

import kotlinx.serialization.Serializable

@Serializable
data class SectionRef(
    val slug: String,
    val title: String,
)
