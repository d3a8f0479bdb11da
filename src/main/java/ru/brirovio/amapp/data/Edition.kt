package ru.brirovio.amapp.data

import kotlinx.serialization.Serializable

/** The printed edition the catalog comes from. */
@Serializable
data class Edition(val year: Int? = null)
