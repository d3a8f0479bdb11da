/*
 * Wraps an optional release whose data is null when the payload omits it.
 */
package ru.brirovio.amapp.data

import kotlinx.serialization.Serializable

@Serializable
data class ReleaseEnvelope(val data: Release? = null)
