/*
 * Serves the catalog, recipe lists, single recipes and pages by calling the API first and saving
 * each successful result as JSON in the disk cache. When a call throws, the matching disk entry is
 * decoded and returned instead, and the original exception is rethrown if that entry is missing or
 * fails to decode. The catalog, pages and single recipes are also kept in memory and reused unless
 * force is true. syncRelease clears both cache layers when the release version changes, so it
 * belongs before content is loaded.
 */
package ru.brirovio.amapp.data

import kotlinx.coroutines.CancellationException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Source of truth. Network-first; every successful fetch refreshes the disk cache so screens
 * render instantly on reopen, and when the network fails the last cached copy is served instead.
 */
class AmAppRepository(
    private val api: ApiClient,
    private val disk: DiskCache,
) {
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Null means not loaded yet; syncRelease resets it to null.
     */
    private var catalogCache: Catalog? = null
    private var pagesCache: List<PageEntry>? = null
    private val recipeCache = mutableMapOf<String, Recipe>()

    /** Check the release version; if it changed since last run all cached content is stale. */
    suspend fun syncRelease() {
        // If the version request fails, the caches are left untouched and nothing is stored.
        val remote = runCatching { api.releaseVersion() }.getOrNull() ?: return
        val local = disk.get(KEY_RELEASE)
        // On first run local is null, so nothing is cleared and the version is only recorded.
        if (local != null && local != remote.toString()) {
            disk.clear()
            catalogCache = null
            pagesCache = null
            recipeCache.clear()
        }
        disk.put(KEY_RELEASE, remote.toString())
    }

    suspend fun catalog(force: Boolean = false): Catalog {
        // With force set, the memory copy is skipped but still replaced when the request succeeds.
        catalogCache?.takeIf { !force }?.let { return it }
        return try {
            api.catalog().also {
                catalogCache = it
                disk.put(KEY_CATALOG, json.encodeToString(it))
            }
        } catch (e: Exception) {
            // cachedCatalog gives null for a missing or undecodable entry, so the network error
            // surfaces.
            cachedCatalog() ?: throw e
        }
    }

    suspend fun recipes(sectionSlug: String?, searchQuery: String?, page: Int, perPage: Int = 20): RecipesEnvelope {
        // Null and empty arguments share a key; section null, query "soup", page 2 gives
        // "recipes__soup_2_20". Lists are never held in memory, so every call tries the network.
        val key = "recipes_${sectionSlug.orEmpty()}_${searchQuery.orEmpty()}_${page}_$perPage"
        return try {
            api.recipes(sectionSlug, searchQuery, page, perPage)
                .also { disk.put(key, json.encodeToString(it)) }
        } catch (e: Exception) {
            // A request cancelled by a newer one stays cancelled instead of returning the disk copy.
            if (e is CancellationException) throw e
            val local = disk.get(key)
            if (local != null) runCatching {
                json.decodeFromString<RecipesEnvelope>(local)
            }.getOrNull() ?: throw e
            else throw e
        }
    }

    suspend fun pages(force: Boolean = false): List<PageEntry> {
        pagesCache?.takeIf { !force }?.let { return it }
        return try {
            api.pages().data.also {
                pagesCache = it
                disk.put(KEY_PAGES, json.encodeToString(it))
            }
        } catch (e: Exception) {
            disk.get(KEY_PAGES)?.let { cached ->
                runCatching { json.decodeFromString<List<PageEntry>>(cached) }.getOrNull()
            } ?: throw e
        }
    }

    suspend fun recipe(slug: String, force: Boolean = false): Recipe {
        if (!force) recipeCache[slug]?.let { return it }
        return try {
            api.recipe(slug).also {
                recipeCache[slug] = it
                // Slug "abc" is stored under "recipe_abc".
                disk.put(KEY_RECIPE + slug, json.encodeToString(it))
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            disk.get(KEY_RECIPE + slug)
                ?.let { runCatching { json.decodeFromString<Recipe>(it) }.getOrNull() }
                ?: throw e
        }
    }

    private fun cachedCatalog(): Catalog? = disk.get(KEY_CATALOG)
        ?.let { runCatching { json.decodeFromString<Catalog>(it) }.getOrNull() }

    private companion object {
        const val KEY_RELEASE = "release"
        const val KEY_CATALOG = "catalog"
        const val KEY_PAGES = "pages"
        const val KEY_RECIPE = "recipe_"
    }
}
