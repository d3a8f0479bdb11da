/*
 * Serializable wrapper for PageEntry items and PageMeta; missing keys decode to defaults.
 */
package ru.brirovio.amapp.data

import kotlinx.serialization.Serializable

@Serializable
data class PagesEnvelope(
    val data: List<PageEntry> = emptyList(),
    val meta: PageMeta = PageMeta(),
)
