/*
 * Keeps string values as files under the app cache's api folder, one per sanitized key; I/O errors
 * are swallowed, so get returns null and put or clear do nothing.
 */
package ru.brirovio.amapp.data

import android.content.Context
import java.io.File

/** Простейший файловый кэш JSON-ответов API. */
class DiskCache(context: Context) {
    private val dir = File(context.cacheDir, "api").apply { mkdirs() }

    fun put(key: String, value: String) {
        runCatching { File(dir, safe(key)).writeText(value) }
    }

    fun get(key: String): String? = runCatching {
        val f = File(dir, safe(key))
        if (f.exists()) f.readText() else null
    }.getOrNull()

    fun clear() {
        runCatching { dir.listFiles()?.forEach { it.delete() } }
    }

    /**
     * Replaces every character outside letters, digits, underscore, dot and hyphen with an
     * underscore, then keeps 80 characters, so "a/b?c" becomes a_b_c.json.
     */
    private fun safe(key: String): String =
        key.replace(Regex("[^a-zA-Z0-9_.-]"), "_").take(80) + ".json"
}
