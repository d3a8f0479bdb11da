package ru.brirovio.amapp.data

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * The recipes JSON API: plain HTTP GETs on the IO dispatcher, answers decoded through the envelope
 * classes. A non-2xx answer throws [ApiException]; network failures pass on as they are.
 */
class ApiClient(private val baseUrl: String) {
    private val json = Json { ignoreUnknownKeys = true }

    /** Null when the API sends no release, or a version of 0, which means the same. */
    suspend fun releaseVersion(): Int? = get<ReleaseEnvelope>("release").data?.version?.takeIf { it != 0 }

    suspend fun catalog(): Catalog = get<CatalogEnvelope>("catalog").data

    suspend fun recipes(section: String?, query: String?, page: Int, perPage: Int): RecipesEnvelope {
        val params = listOf("section" to section, "query" to query, "page" to "$page", "per_page" to "$perPage")
            .filter { it.second != null }
            .joinToString("&") { (name, value) -> "$name=${URLEncoder.encode(value, "UTF-8")}" }
        return get("recipes?$params")
    }

    suspend fun pages(): PagesEnvelope = get("pages")

    suspend fun recipe(slug: String): Recipe = get<RecipeEnvelope>("recipes/${URLEncoder.encode(slug, "UTF-8")}").data

    private suspend inline fun <reified T> get(path: String): T = withContext(Dispatchers.IO) {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        try {
            val code = connection.responseCode
            if (code !in 200..299) throw ApiException(code, "HTTP $code for $path")
            json.decodeFromString<T>(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            connection.disconnect()
        }
    }
}
