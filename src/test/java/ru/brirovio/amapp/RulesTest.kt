/*
 * Checks the repository's offline copy, its release-based cache clearing and the view model's
 * search, paging and section switching, all against a fresh local StubApi holding the book from
 * startTestApi. Repository tests call it directly in runBlocking; view-model tests advance the
 * main looper through await, then count the requests in api.hits. All repositories share one
 * DiskCache, so one instance can read back what another stored.
 */
package ru.brirovio.amapp

import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.IOException
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.brirovio.amapp.data.AmAppRepository
import ru.brirovio.amapp.data.ApiClient
import ru.brirovio.amapp.data.DiskCache
import ru.brirovio.amapp.data.FavoritesStore
import ru.brirovio.amapp.ui.components.plural

/** The offline copy, and the rules the jobs rest on, through AmAppRepository and AppViewModel. */
@RunWith(AndroidJUnit4::class)
class RulesTest {
    private val context = ApplicationProvider.getApplicationContext<AmApp>()
    /**
     * JUnit makes a new instance per test, so each test gets its own server and hits list.
     */
    private val api = startTestApi()
    private val disk = DiskCache(context)

    @After
    fun stopApi() = api.stop()

    private fun repository(url: String = api.url) = AmAppRepository(ApiClient(url), disk)

    private fun viewModel() = AppViewModel(repository(), FavoritesStore(context))

    /** Runs the main looper, where the view model's coroutines run, until the condition holds. */
    private fun await(condition: () -> Boolean) {
        // 500 rounds of 20 ms looper time plus 10 ms real sleep, so the HTTP work on other threads
        // can finish: about 10 s of looper time before the final check fails.
        repeat(500) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        assertTrue("timed out", condition())
    }

    /**
     * Lists and searches only, not /recipes/<slug>; hits holds decoded URIs, so Cyrillic queries
     * compare as typed.
     */
    private fun recipeRequests() = api.hits.filter { it.startsWith("/recipes?") }

    @Test
    fun pluralPicksTheRussianWordForm() {
        // 1 and 21 take the first form, 2 and 22 the second, 5, 11 and 112 the third, since
        // endings 11 to 14 ignore the last digit.
        assertEquals(
            listOf("1 рецепт", "2 рецепта", "5 рецептов", "11 рецептов", "21 рецепт", "22 рецепта", "112 рецептов"),
            listOf(1, 2, 5, 11, 21, 22, 112).map { plural(it, "рецепт", "рецепта", "рецептов") },
        )
    }

    @Test
    fun repositoryServesItsDiskCopyOnlyWhileTheApiIsDown(): Unit = runBlocking {
        // Fills the disk cache while the server is up.
        repository().run { catalog(); recipes("soups", null, 1); recipe("borsch"); pages() }
        val cancelled = repository()
        val got = mutableListOf<Any>()
        // Each coroutine cancels itself before asking, so the call must end in cancellation rather
        // than fall back to disk; got stays empty.
        listOf(
            launch { cancel(); got += cancelled.recipe("borsch") },
            launch { cancel(); got += cancelled.recipes("soups", null, 1) },
        ).joinAll()
        assertEquals(emptyList<Any>(), got)
        api.stop()
        val offline = repository()
        // The two soups plus the 25 porridges, from the cached catalog.
        assertEquals(27, offline.catalog().totalRecipes)
        // Okroshka belongs to cold, a subsection of soups, so the soups list holds both.
        assertEquals(listOf("borsch", "okroshka"), offline.recipes("soups", null, 1).data.map { it.slug })
        assertEquals("Борщ", offline.recipe("borsch").title)
        assertEquals(listOf("Борщ"), offline.pages()[0].recipes.map { it.title })
        // Okroshka was never fetched by slug, so there is no copy and the call must throw.
        assertThrows(IOException::class.java) { runBlocking { offline.recipe("okroshka") } }
    }

    @Test
    fun syncReleaseKeepsTheCacheOnTheFirstRunAndClearsItOnANewVersion(): Unit = runBlocking {
        repository().catalog()
        repository().syncRelease()
        val newer = startTestApi(release = 2)
        api.stop()
        // The first server is down, so this proves the first-run sync kept the cache.
        assertEquals(27, repository().catalog().totalRecipes)
        // Release 2 is new, so this sync must drop the cache; the next call then has neither
        // server nor copy.
        repository(newer.url).syncRelease()
        newer.stop()
        assertThrows(IOException::class.java) { runBlocking { repository().catalog() } }
    }

    @Test
    fun searchAsksNothingUnderTwoCharactersAndOnlyTheLastQueryAfterTheDebounce() {
        val vm = viewModel()
        vm.onSearchQueryChanged("б")
        // A full second passes the debounce, yet one character must send nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(vm.search.value.searched)
        vm.onSearchQueryChanged("бо")
        // Typed back to back, so only "бор" may be asked for.
        vm.onSearchQueryChanged("бор")
        await { vm.search.value.searched }
        assertEquals(listOf("Борщ"), vm.search.value.results.map { it.title })
        assertEquals(listOf("/recipes?query=бор&page=1&per_page=20"), recipeRequests())
    }

    @Test
    fun loadMoreStopsAtTheLastPage() {
        val vm = viewModel()
        vm.loadSection("porridge")
        // 25 porridges at 20 per page: 20, then 5, and page 2 is the last.
        await { vm.sectionList.value.items.size == 20 }
        vm.loadMore()
        await { vm.sectionList.value.items.size == 25 }
        vm.loadMore()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The third loadMore sent nothing.
        assertEquals(2, recipeRequests().size)
        assertEquals(25, vm.sectionList.value.items.size)
    }

    @Test
    fun switchingSectionsShowsNoReplyForTheOldOne() {
        val vm = viewModel()
        val shown = mutableListOf<List<String>>()
        // Unconfined records each state as soon as it is set, in order with the switches.
        val collector = CoroutineScope(Dispatchers.Unconfined).launch {
            vm.sectionList.collect { state -> shown += state.items.map { it.slug } }
        }
        // A reply that comes back before the switch may show; only what shows after it counts.
        vm.loadSection("soups")
        vm.loadSection("porridge")
        val afterPorridge = shown.size
        await { vm.sectionList.value.items.size == 20 }
        // Starts page 2 of porridge and leaves for cold at once; that page must not be appended.
        vm.loadMore()
        vm.loadSection("cold")
        val afterCold = shown.size
        // Waits until every load has finished or been cancelled.
        await { vm.viewModelScope.coroutineContext.job.children.none() }
        collector.cancel()
        assertTrue(shown.drop(afterPorridge).none { "borsch" in it })
        // Empty lists, such as loading states, are dropped; only okroshka may remain.
        assertEquals(listOf(listOf("okroshka")), shown.drop(afterCold).filter { it.isNotEmpty() })
    }
}
