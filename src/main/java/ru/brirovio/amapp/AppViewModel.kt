/*
 * Keeps the screen state for the catalog, a section's recipe list, search, pages and one open
 * recipe, each in its own StateFlow that only this view model writes. Each load first publishes a
 * loading state, then calls the repository in viewModelScope and swaps in either the data or a
 * short error message. Section, recipe and search loads keep their Job, so a newer request cancels
 * the one still running. loadMore works only after loadSection has set currentSection, and it
 * appends pages to that list. Favorites are passed straight through to FavoritesStore.
 */
package ru.brirovio.amapp

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.brirovio.amapp.data.AmAppRepository
import ru.brirovio.amapp.data.ApiException
import ru.brirovio.amapp.data.Favorite
import ru.brirovio.amapp.data.FavoritesStore
import ru.brirovio.amapp.data.Recipe
import ru.brirovio.amapp.data.RecipeSummary

class AppViewModel(
    private val repository: AmAppRepository,
    private val favoritesStore: FavoritesStore,
) : ViewModel() {
    private val _catalog = MutableStateFlow(CatalogState())
    val catalog: StateFlow<CatalogState> = _catalog.asStateFlow()

    private val _sectionList = MutableStateFlow(ListState())
    val sectionList: StateFlow<ListState> = _sectionList.asStateFlow()

    private val _search = MutableStateFlow(SearchState())
    val search: StateFlow<SearchState> = _search.asStateFlow()

    private val _pages = MutableStateFlow(PagesState())
    val pages: StateFlow<PagesState> = _pages.asStateFlow()

    private val _recipe = MutableStateFlow(RecipeState())
    val recipe: StateFlow<RecipeState> = _recipe.asStateFlow()

    val favorites = favoritesStore.favorites

    /**
     * Slug of the section shown in _sectionList. loadSection sets it, and loadMore reads it and
     * does nothing while it is null.
     */
    private var currentSection: String? = null
    private var searchJob: Job? = null
    private var sectionJob: Job? = null
    private var recipeJob: Job? = null

    init {
        // Starts when the view model is created and is not awaited, so it runs alongside any loads
        // the screens ask for.
        viewModelScope.launch { repository.syncRelease() }
    }

    fun loadCatalog(force: Boolean = false) {
        // A forced reload keeps the current catalog visible, because copy leaves it in place. For
        // example, with force=true and a catalog already held, loading turns true and the old
        // catalog stays until the reply replaces it.
        if (_catalog.value.loading || !force && _catalog.value.catalog != null) return
        _catalog.value = _catalog.value.copy(loading = true, error = null)
        viewModelScope.launch {
            // Both outcomes build a fresh CatalogState, so loading is cleared on success and on
            // failure.
            runCatching { repository.catalog(force) }
                .onSuccess { _catalog.value = CatalogState(catalog = it) }
                .onFailure { _catalog.value = CatalogState(error = it.friendlyMessage()) }
        }
    }

    fun loadSection(slug: String, force: Boolean = false) {
        // The same slug with items already shown does nothing unless forced. An empty list, such
        // as after an error, loads again.
        if (!force && currentSection == slug && _sectionList.value.items.isNotEmpty()) return
        currentSection = slug
        _sectionList.value = ListState(loading = true)
        // Cancels the previous section's load or page load, so its reply cannot land in this list.
        sectionJob?.cancel()
        sectionJob = viewModelScope.launch {
            // Always asks for page 1. The returned meta sets page and pages, which loadMore
            // compares before asking for more.
            runCatching { repository.recipes(sectionSlug = slug, searchQuery = null, page = 1) }
                .onSuccess { result ->
                    _sectionList.value = ListState(
                        items = result.data,
                        page = result.meta.page,
                        pages = result.meta.pages,
                        total = result.meta.total,
                    )
                }
                .onFailure { if (it !is CancellationException) _sectionList.value = ListState(error = it.friendlyMessage()) }
        }
    }

    fun loadMore() {
        val current = _sectionList.value
        val slug = currentSection ?: return
        if (current.loading || current.loadingMore || current.page >= current.pages) return
        _sectionList.value = current.copy(loadingMore = true)
        // Stored in sectionJob so that a later loadSection cancels this page load too. The
        // loadingMore guard above already stops two page loads from overlapping.
        sectionJob = viewModelScope.launch {
            // Asks for the page after the one captured when loadMore was called. With page 2 of 5,
            // this requests page 3.
            runCatching { repository.recipes(sectionSlug = slug, searchQuery = null, page = current.page + 1) }
                .onSuccess { result ->
                    val updated = _sectionList.value
                    _sectionList.value = updated.copy(
                        loadingMore = false,
                        items = updated.items + result.data,
                        page = result.meta.page,
                        pages = result.meta.pages,
                        total = result.meta.total,
                    )
                }
                .onFailure {
                    if (it !is CancellationException) {
                        // Keeps the items already loaded and only clears loadingMore and sets the
                        // error.
                        _sectionList.value = _sectionList.value.copy(loadingMore = false, error = it.friendlyMessage())
                    }
                }
        }
    }

    fun loadPages(force: Boolean = false) {
        if (_pages.value.loading || !force && _pages.value.pages.isNotEmpty()) return
        // Unlike loadCatalog, this drops any pages already held while the reload runs.
        _pages.value = PagesState(loading = true)
        viewModelScope.launch {
            runCatching { repository.pages(force) }
                .onSuccess { _pages.value = PagesState(pages = it) }
                .onFailure { _pages.value = PagesState(error = it.friendlyMessage()) }
        }
    }

    fun loadRecipe(slug: String, force: Boolean = false) {
        val loaded = _recipe.value.recipe
        // loaded is null while a recipe is loading or after a failure, so a repeat call for that
        // slug starts a new request.
        if (loaded?.slug == slug && !force) return
        _recipe.value = RecipeState(loading = true)
        recipeJob?.cancel()
        recipeJob = viewModelScope.launch {
            runCatching { repository.recipe(slug, force) }
                .onSuccess { _recipe.value = RecipeState(recipe = it) }
                .onFailure {
                    if (it !is CancellationException) {
                        _recipe.value = RecipeState(error = it.friendlyMessage())
                    }
                }
        }
    }

    fun onSearchQueryChanged(query: String) {
        // Stores the query exactly as typed and clears any earlier error.
        _search.value = _search.value.copy(query = query, error = null)
        searchJob?.cancel()
        // Trimmed queries shorter than 2 characters clear the results and reset searched, without
        // sending a request.
        if (query.trim().length < 2) {
            _search.value = _search.value.copy(results = emptyList(), loading = false, searched = false)
            return
        }
        searchJob = viewModelScope.launch {
            // Debounce typing before querying.
            delay(350)
            _search.value = _search.value.copy(loading = true)
            val trimmed = query.trim()
            runCatching { repository.recipes(sectionSlug = null, searchQuery = trimmed, page = 1) }
                .onSuccess {
                    // searched marks that a request has finished, which tells an empty result
                    // apart from no search yet.
                    _search.value = _search.value.copy(loading = false, results = it.data, searched = true)
                }
                .onFailure {
                    if (it !is CancellationException) {
                        _search.value = _search.value.copy(loading = false, error = it.friendlyMessage(), searched = true)
                    }
                }
        }
    }

    fun isFavorite(slug: String) = favoritesStore.isFavorite(slug)
    fun toggleFavorite(slug: String, title: String, sectionTitle: String?) =
        favoritesStore.toggle(Favorite(slug = slug, title = title, sectionTitle = sectionTitle))

    /**
     * Both overloads pass the section title when the item has a section, and null otherwise.
     */
    fun toggleFavorite(recipe: Recipe) = toggleFavorite(recipe.slug, recipe.title, recipe.section?.title)
    fun toggleFavorite(recipe: RecipeSummary) = toggleFavorite(recipe.slug, recipe.title, recipe.section?.title)
    fun removeFavorite(slug: String) = favoritesStore.remove(slug)

    /**
     * Only an ApiException with status 404 gets the not-found text. Every other throwable,
     * including other HTTP statuses, gets the generic connection message.
     */
    private fun Throwable.friendlyMessage(): String = when {
        this is ApiException && statusCode == 404 -> "Ничего не найдено"
        else -> "Не удалось загрузить. Проверьте соединение и попробуйте ещё раз."
    }
}
