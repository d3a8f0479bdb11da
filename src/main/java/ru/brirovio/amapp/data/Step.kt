/*
 * One serializable step with its position, text and an optional timer stored under timer_seconds.
 */
package ru.brirovio.amapp.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Step(
    val position: Int,
    val text: String,
    @SerialName("timer_seconds") val timerSeconds: Int? = null,
)
