package ru.brirovio.amapp

import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import ru.brirovio.amapp.data.Favorite
import ru.brirovio.amapp.data.FavoritesStore
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.StubApi

/** The jobs with a screen, through MainActivity and AmApp against the stand-in API. */
@RunWith(AndroidJUnit4::class)
class AppTest {
    companion object {
        lateinit var api: StubApi

        @BeforeClass @JvmStatic
        fun startApi() {
            api = startTestApi()
            System.setProperty("amapp.api.url", api.url)
        }

        @AfterClass @JvmStatic
        fun stopApi() = api.stop()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** Waits until the list on screen can scroll to the text, which then shows. */
    private fun scrollTo(text: String) = rule.waitUntil(10_000) {
        runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    @Test
    fun startShowsTheCoverThenTheCatalogWithTheBottomBar() {
        rule.onAllNodesWithText("1952").assertCountEquals(1)
        rule.onAllNodesWithText("Каталог").assertCountEquals(0)
        waitFor("ИЗДАНИЕ 1952")
        listOf("Каталог", "Поиск", "Избранное", "Книга").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun catalogShowsTheEditionCountsAndSections() {
        waitFor("ИЗДАНИЕ 1952")
        rule.onNodeWithText("27 рецептов · 2 раздела").assertExists()
        rule.onNodeWithText("Холодные супы").assertExists()
        rule.onNodeWithText("2 рецепта").assertExists()
        scrollTo("Каши")
        rule.onNodeWithText("25 рецептов").assertExists()
    }

    @Test
    fun catalogFailureShowsTheErrorAndRetryLoadsIt() {
        val port = java.net.URI(api.url).port
        api.stop()
        waitFor("Не удалось загрузить")
        api = startTestApi(port = port)
        rule.onNodeWithText("Повторить").performClick()
        waitFor("27 рецептов")
    }

    @Test
    fun sectionListsItsRecipesPageByPage() {
        waitFor("ИЗДАНИЕ 1952")
        scrollTo("Каши")
        rule.onNodeWithText("Каши").performClick()
        waitFor("Каша 1")
        rule.onNodeWithText("25 рецептов").assertExists()
        scrollTo("Каша 20")
        scrollTo("Каша 25")
        rule.onNodeWithContentDescription("Назад").performClick()
        waitFor("Каталог")
    }

    private fun search(query: String) {
        waitFor("ИЗДАНИЕ 1952")
        rule.onNodeWithText("Найти рецепт", substring = true).performClick()
        rule.onNode(hasSetTextAction()).performTextInput(query)
    }

    private fun openBorsch() {
        search("борщ")
        waitFor("Борщ")
        rule.onNodeWithText("Борщ").performClick()
        waitFor("Борщ на мясном бульоне.")
    }

    @Test
    fun searchFindsByIngredientAndSaysWhenNothingIsFound() {
        search("свёк")
        waitFor("Борщ")
        rule.onNode(hasSetTextAction()).performTextReplacement("ананас")
        waitFor("Ничего не найдено")
        rule.onNodeWithText("Борщ").assertDoesNotExist()
    }

    @Test
    fun recipeShowsItsPartsAndOpensTheBookAtItsPage() {
        openBorsch()
        listOf("СУПЫ", "Порций: 4 · Подготовка: ≈ 20 мин · Готовка: ≈ 90 мин", "• Свёкла — 2 шт.", "• Сметана (по желанию)",
            "1. Сварить бульон.", "Таймер: 90:00", "2. Добавить свёклу.").forEach { scrollTo(it) }
        scrollTo("Открыть в книге, стр. 1")
        rule.onNodeWithText("Открыть в книге, стр. 1").performClick()
        waitFor("Страница 1 из 3")
    }

    @Test
    fun favoritesKeepAStarredRecipeAndRemoveIt() {
        openBorsch()
        rule.onNodeWithContentDescription("В избранное").performClick()
        rule.onNodeWithContentDescription("Убрать из избранного").assertExists()
        assertEquals(listOf("borsch"), FavoritesStore(rule.activity).favorites.value.map { it.slug })
        rule.onNodeWithContentDescription("Назад").performClick()
        rule.onNodeWithText("Избранное").performClick()
        rule.onNodeWithText("Супы").assertExists()
        rule.onNodeWithText("Борщ").performClick()
        waitFor("Борщ на мясном бульоне.")
        rule.onNodeWithContentDescription("Назад").performClick()
        rule.onNodeWithContentDescription("Убрать из избранного").performClick()
        rule.onNodeWithText("Борщ").assertDoesNotExist()
    }

    @Test
    fun anUnknownRecipeSaysNothingIsFound() {
        waitFor("ИЗДАНИЕ 1952")
        (rule.activity.application as AmApp).favorites.toggle(Favorite("gone", "Пропавший рецепт", null))
        rule.onNodeWithText("Избранное").performClick()
        rule.onNodeWithText("Пропавший рецепт").performClick()
        waitFor("Ничего не найдено")
    }

    @Test
    fun bookReaderCountsPagesJumpsOnlyWithinThemAndOpensRecipes() {
        waitFor("ИЗДАНИЕ 1952")
        rule.onNodeWithText("Книга").performClick()
        waitFor("Страница 1 из 3")
        rule.onNodeWithText("Книга").assertIsSelected()
        rule.onNodeWithContentDescription("Страница 1").performClick()
        rule.onNodeWithContentDescription("Страница крупно").performClick()
        rule.onNodeWithContentDescription("Страница крупно").assertDoesNotExist()
        rule.onNodeWithText("К странице").performClick()
        for (refused in listOf("0", "4")) {
            rule.onNode(hasSetTextAction()).performTextReplacement(refused)
            rule.onNodeWithText("Перейти").performClick()
            rule.onNodeWithText("Перейти").assertExists()
        }
        rule.onNode(hasSetTextAction()).performTextReplacement("2")
        rule.onNodeWithText("Перейти").performClick()
        waitFor("Страница 2 из 3")
        rule.onNodeWithText("Окрошка").performClick()
        waitFor("Квас — 1 л")
        rule.onNodeWithContentDescription("Назад").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Страница 2 из 3").assertExists()
    }

    @Test
    fun reportAFaultSendsAMailAndSurvivesNoMailApp() {
        waitFor("ИЗДАНИЕ 1952")
        scrollTo("Сообщить об ошибке")
        val app = shadowOf(rule.activity.application)
        app.checkActivities(true)
        rule.onNodeWithText("Сообщить об ошибке").performClick()
        app.checkActivities(false)
        rule.onNodeWithText("Сообщить об ошибке").performClick()
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        assertEquals("mailto", intent.data!!.scheme)
        assertTrue(intent.data!!.getQueryParameter("body")!!.contains("Версия приложения: 1.0.3 (14)"))
    }
}
