package ru.brirovio.amapp

import android.app.Application
import ru.brirovio.amapp.data.AmAppRepository
import ru.brirovio.amapp.data.ApiClient
import ru.brirovio.amapp.data.DiskCache
import ru.brirovio.amapp.data.FavoritesStore

/**
 * Application subclass that builds the shared repository and favorites store once per process,
 * before any activity or view model reads them. The JVM property amapp.api.url points it at
 * another API.
 */
class AmApp : Application() {
    lateinit var repository: AmAppRepository
        private set
    lateinit var favorites: FavoritesStore
        private set

    override fun onCreate() {
        super.onCreate()
        repository = AmAppRepository(ApiClient(System.getProperty("amapp.api.url") ?: "https://recipes-api.example/api/v1/"), DiskCache(this))
        favorites = FavoritesStore(this)
    }
}
