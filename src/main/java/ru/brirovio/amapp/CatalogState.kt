/*
 * Catalog screen state: a loading flag, the loaded catalog and error text, all empty by default.
 */
package ru.brirovio.amapp

import ru.brirovio.amapp.data.Catalog

data class CatalogState(
    val loading: Boolean = false,
    val catalog: Catalog? = null,
    val error: String? = null,
)
