/*
 * Holds one ingredient as a kotlinx.serialization data record, with the serialized key amount_text
 * mapping to amountText.
 */
package ru.brirovio.amapp.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding requires name and display, while absent amount, amount_text and unit become null and an
 * absent optional becomes false.
 */
@Serializable
data class Ingredient(
    val name: String,
    val display: String,
    val amount: Double? = null,
    @SerialName("amount_text") val amountText: String? = null,
    val unit: String? = null,
    val optional: Boolean = false,
)
