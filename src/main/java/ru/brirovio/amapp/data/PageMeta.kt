/*
 * Serializable paging metadata; the JSON key "per_page" maps to perPage, and missing keys take
 * defaults.
 */
package ru.brirovio.amapp.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PageMeta(
    val page: Int = 1,
    @SerialName("per_page") val perPage: Int = 20,
    val total: Int = 0,
    val pages: Int = 0
)
