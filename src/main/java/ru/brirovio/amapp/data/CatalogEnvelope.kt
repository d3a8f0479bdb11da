package ru.brirovio.amapp.data

import kotlinx.serialization.Serializable

/** Обёртка ответа каталога: { "data": {…} } */
@Serializable
data class CatalogEnvelope(val data: Catalog)
