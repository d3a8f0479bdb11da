package ru.brirovio.amapp.data

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** Favourite recipes, kept as JSON in the app's own SharedPreferences so they outlive a restart. */
class FavoritesStore(context: Context) {
    private val prefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE)
    private val _favorites = MutableStateFlow(
        prefs.getString(KEY, null)?.let { runCatching { Json.decodeFromString<List<Favorite>>(it) }.getOrNull() }
            ?: emptyList()
    )
    val favorites: StateFlow<List<Favorite>> = _favorites.asStateFlow()

    fun isFavorite(slug: String) = _favorites.value.any { it.slug == slug }

    fun toggle(favorite: Favorite) =
        if (isFavorite(favorite.slug)) remove(favorite.slug) else save(_favorites.value + favorite)

    fun remove(slug: String) = save(_favorites.value.filterNot { it.slug == slug })

    private fun save(list: List<Favorite>) {
        _favorites.value = list
        prefs.edit().putString(KEY, Json.encodeToString(list)).apply()
    }

    private companion object {
        const val KEY = "favorites"
    }
}
