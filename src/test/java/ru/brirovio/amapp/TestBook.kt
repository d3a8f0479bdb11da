/*
 * Builds the book JSON that StubApi reads and starts the server on it, so tests know the exact
 * catalog: 27 recipes, borsch on page 1, okroshka on page 2.
 */
package ru.brirovio.amapp

import java.io.File
import stubs.StubApi

/**
 * Starts the stand-in API on a small book: soups with a cold subsection, 25 porridges (two pages
 * of 20), three book pages.
 */
fun startTestApi(release: Int = 1, port: Int = 0): StubApi {
    // Ids 101 to 125, slugs kasha-1 to kasha-25, all in porridge.
    val porridges = (1..25).joinToString(",\n") { """{"id": ${100 + it}, "title": "Каша $it", "slug": "kasha-$it", "section": "porridge"}""" }
    // release is what the release endpoint reports, so a second server with 2 looks like a new
    // version.
    val book = """
    {"release": $release, "edition": {"year": 1952}, "pages": 3,
     "sections": [
       {"id": 1, "title": "Супы", "slug": "soups", "children": [{"id": 2, "title": "Холодные супы", "slug": "cold"}]},
       {"id": 3, "title": "Каши", "slug": "porridge"}],
     "recipes": [
       {"id": 1, "title": "Борщ", "slug": "borsch", "section": "soups", "servings": 4, "source_page": 1,
        "description": "Борщ на мясном бульоне.", "prep_minutes": 20, "cook_minutes": 90, "time_estimated": true,
        "ingredients": [{"name": "Свёкла", "display": "Свёкла — 2 шт."}, {"name": "сметана", "display": "Сметана", "optional": true}],
        "steps": [{"position": 1, "text": "Сварить бульон.", "timer_seconds": 5400}, {"position": 2, "text": "Добавить свёклу."}]},
       {"id": 2, "title": "Окрошка", "slug": "okroshka", "section": "cold", "source_page": 2,
        "ingredients": [{"name": "квас", "display": "Квас — 1 л"}]},
       $porridges]}
    """
    // The file is deleted when the JVM exits; port 0 lets the system pick a free port.
    return StubApi(File.createTempFile("book", ".json").apply { deleteOnExit(); writeText(book) }, port)
}
