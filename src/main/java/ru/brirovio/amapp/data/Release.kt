/*
 * Holds a release version number, which decodes as zero when the field is absent.
 */
package ru.brirovio.amapp.data

import kotlinx.serialization.Serializable

@Serializable
data class Release(val version: Int = 0)
