// Stand-in for the recipes JSON API, which can't be had here. It serves on loopback the paths that
// ApiClient asks for, every answer computed from a data file: sample.json beside it unless the
// stub.data property names another. Not the real server; only what the app calls.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class StubApi(dataFile: File = File(System.getProperty("stub.data") ?: "stubs/sample.json"), port: Int = 0) {
    private val data = Json.parseToJsonElement(dataFile.readText()).jsonObject
    private val recipes = data.getValue("recipes").jsonArray.map { it.jsonObject }
    private val sections = data.getValue("sections").jsonArray.map { it.jsonObject }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** Every path and query asked for, in order. */
    val hits: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        hits += URLDecoder.decode(exchange.requestURI.toString(), "UTF-8")
        val path = exchange.requestURI.path.trim('/')
        val params = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        if (path.startsWith("pages/")) return send(exchange, 200, File("stubs/page.png").readBytes(), "image/png")
        val body: JsonElement? = when {
            path == "release" -> envelope(buildJsonObject { put("version", data.getValue("release")) })
            path == "catalog" -> envelope(buildJsonObject {
                put("edition", data.getValue("edition"))
                put("total_recipes", recipes.size)
                put("sections", JsonArray(sections.map { section(it) }))
            })
            path == "recipes" -> recipeList(params)
            path.startsWith("recipes/") -> recipes.find { it.str("slug") == path.removePrefix("recipes/") }?.let { envelope(full(it)) }
            path == "pages" -> pages()
            else -> null
        }
        if (body == null) send(exchange, 404, """{"error":"not found"}""".toByteArray())
        else send(exchange, 200, body.toString().toByteArray())
    }

    private fun send(exchange: HttpExchange, code: Int, bytes: ByteArray, type: String = "application/json") {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun envelope(value: JsonElement) = buildJsonObject { put("data", value) }

    private fun JsonObject.str(key: String) = get(key)?.jsonPrimitive?.content

    private fun children(section: JsonObject) = section["children"]?.jsonArray?.map { it.jsonObject }.orEmpty()

    /** A section with its subsections, the recipes of all of them counted. */
    private fun section(section: JsonObject): JsonObject {
        val within = slugs(section)
        return JsonObject(section + mapOf(
            "recipes_count" to JsonPrimitive(recipes.count { it.str("section") in within }),
            "children" to JsonArray(children(section).map { section(it) }),
        ))
    }

    private fun slugs(section: JsonObject): Set<String> = setOf(section.str("slug")!!) + children(section).flatMap { slugs(it) }

    private fun findSection(slug: String?, among: List<JsonObject> = sections): JsonObject? =
        among.firstNotNullOfOrNull { if (it.str("slug") == slug) it else findSection(slug, children(it)) }

    /** The recipe's section as the app reads it: slug and title, or null. */
    private fun sectionRef(recipe: JsonObject): JsonElement =
        findSection(recipe.str("section"))?.let { buildJsonObject { put("slug", it.str("slug")); put("title", it.str("title")) } } ?: JsonNull

    private fun full(recipe: JsonObject) = JsonObject(recipe + ("section" to sectionRef(recipe)))

    private fun recipeList(params: Map<String, String>): JsonObject {
        val within = params["section"]?.let { slug -> findSection(slug)?.let { slugs(it) } ?: emptySet() }
        val query = params["query"]?.lowercase()
        val found = recipes.filter { recipe ->
            (within == null || recipe.str("section") in within) && (query == null ||
                query in recipe.str("title")!!.lowercase() ||
                recipe["ingredients"]?.jsonArray.orEmpty().any { query in it.jsonObject.str("name")!!.lowercase() })
        }
        val perPage = params["per_page"]?.toInt() ?: 20
        val page = params["page"]?.toInt() ?: 1
        return buildJsonObject {
            put("data", JsonArray(found.drop((page - 1) * perPage).take(perPage).map { recipe ->
                buildJsonObject {
                    listOf("id", "title", "slug", "servings", "source_page", "verified").forEach { key -> recipe[key]?.let { put(key, it) } }
                    put("section", sectionRef(recipe))
                    put("excerpt", recipe.str("description")?.take(120))
                }
            }))
            put("meta", meta(page, perPage, found.size))
        }
    }

    private fun pages(): JsonObject {
        val count = data.getValue("pages").jsonPrimitive.int
        return buildJsonObject {
            put("data", JsonArray((1..count).map { page ->
                buildJsonObject {
                    put("page", page)
                    put("image", "${url}pages/$page.png")
                    put("thumb", "${url}pages/$page.png")
                    put("recipes", JsonArray(recipes.filter { it["source_page"]?.jsonPrimitive?.content == "$page" }.map { recipe ->
                        buildJsonObject { put("slug", recipe.str("slug")); put("title", recipe.str("title")) }
                    }))
                }
            }))
            put("meta", meta(1, count, count))
        }
    }

    private fun meta(page: Int, perPage: Int, total: Int) = buildJsonObject {
        put("page", page)
        put("per_page", perPage)
        put("total", total)
        put("pages", (total + perPage - 1) / perPage)
    }
}
