/*
 * Builds the app's navigation shell: one shared view model, a nav controller, a scaffold whose
 * bottom bar appears only on top-level routes, and a nav host that maps route strings to screens.
 * Screens do not navigate on their own; they get callbacks that build route strings, and the
 * matching composable entries parse those strings back into arguments. The same view model
 * instance is passed to every screen, so state held there is shared across destinations.
 */
package ru.brirovio.amapp.ui

import android.net.Uri
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import ru.brirovio.amapp.AmApp
import ru.brirovio.amapp.AppViewModel
import ru.brirovio.amapp.AppViewModelFactory
import ru.brirovio.amapp.ui.screens.CatalogScreen
import ru.brirovio.amapp.ui.screens.FavoritesScreen
import ru.brirovio.amapp.ui.screens.PageReaderScreen
import ru.brirovio.amapp.ui.screens.RecipeScreen
import ru.brirovio.amapp.ui.screens.SearchScreen
import ru.brirovio.amapp.ui.screens.SectionScreen

/**
 * These routes are compared with the current destination's pattern cut at '?', so "pages" matches
 * the registered "pages?start={start}". Navigating to plain "pages" leaves start at its default of
 * 0.
 */
private val bottomItems = listOf(
    BottomItem("catalog", "Каталог", BottomBarIcons.homeIcon),
    BottomItem("search", "Поиск", BottomBarIcons.searchIcon),
    BottomItem("favorites", "Избранное", BottomBarIcons.favoriteIcon),
    BottomItem("pages", "Книга", BottomBarIcons.bookIcon),
)

@Composable
fun AppNav() {
    val context = LocalContext.current
    val app = context.applicationContext as AmApp
    // The view model is obtained outside the NavHost, so it is not tied to any one destination's
    // back stack entry, and the same instance goes to each screen.
    val vm: AppViewModel = viewModel(factory = AppViewModelFactory(app))

    val navController = rememberNavController()
    // Reading the state value makes this composable recompose after each navigation, so the
    // current route and isTopLevel stay current.
    val navBackStackEntry = navController.currentBackStackEntryAsState().value
    val currentRoute = navBackStackEntry?.destination?.route

    // Compare without the query part of the route pattern
    val rawRoute = currentRoute?.substringBefore('?')

    // The current route is the registered pattern, not the filled-in values, so the bottom bar
    // shows where that pattern, without its query part, equals a bottom item's route.
    val isTopLevel = bottomItems.any { it.route == rawRoute }

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        bottomBar = {
            if (isTopLevel) {
                NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
                    bottomItems.forEach { item ->
                        NavigationBarItem(
                            selected = rawRoute == item.route,
                            onClick = {
                                navController.navigate(item.route) {
                                    // Popping back to the start destination keeps tab switches
                                    // from piling up entries. saveState together with restoreState
                                    // brings a tab back as it was left, and launchSingleTop stops
                                    // a tap on the current tab from pushing a second copy.
                                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = item.icon,
                            label = { Text(item.label) },
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = MaterialTheme.colorScheme.primary,
                                selectedTextColor = MaterialTheme.colorScheme.primary
                            )
                        )
                    }
                }
            }
        }
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = "catalog",
            modifier = Modifier.padding(innerPadding)
        ) {
            // Catalog is the start destination, so it is also the target that tab switches pop
            // back to.
            composable("catalog") {
                CatalogScreen(
                    viewModel = vm,
                    onSectionClick = { slug, title -> navController.navigate("section/$slug?title=${Uri.encode(title)}") },
                    onSearchClick = { navController.navigate("search") },
                )
            }

            composable(
                route = "section/{slug}?title={title}",
                arguments = listOf(
                    navArgument("slug") { type = NavType.StringType },
                    navArgument("title") { type = NavType.StringType; defaultValue = "" }
                )
            ) { backStack ->
                val slug = backStack.arguments?.getString("slug").orEmpty()
                // A missing title takes the default "" and then falls back to "Раздел". For
                // example, "section/soups" with no query shows "Раздел".
                val title = backStack.arguments?.getString("title").orEmpty().ifBlank { "Раздел" }
                SectionScreen(
                    vm = vm,
                    slug = slug,
                    title = title,
                    back = { navController.popBackStack() },
                    openRecipe = { recipeSlug -> navController.navigate("recipe/$recipeSlug") }
                )
            }

            // A recipe is opened from the section, page reader, search and favorites screens. Its
            // pattern is not a bottom route, so the bar hides here, and back returns to whichever
            // screen pushed it.
            composable(
                route = "recipe/{slug}",
                arguments = listOf(navArgument("slug") { type = NavType.StringType })
            ) { backStack ->
                val slug = backStack.arguments?.getString("slug").orEmpty()
                RecipeScreen(
                    vm = vm,
                    slug = slug,
                    back = { navController.popBackStack() },
                    openBook = { page -> navController.navigate("pages?start=$page") }
                )
            }

            composable(
                route = "pages?start={start}",
                arguments = listOf(navArgument("start") { type = NavType.IntType; defaultValue = 0 })
            ) { backStack ->
                val start = (backStack.arguments?.getInt("start") ?: 0).takeIf { it > 0 }
                PageReaderScreen(
                    viewModel = vm,
                    startPage = start,
                    onBack = { navController.popBackStack() },
                    onRecipeClick = { slug -> navController.navigate("recipe/$slug") }
                )
            }

            // Search and favorites both open recipes through the same "recipe/{slug}" route used
            // everywhere else.
            composable("search") {
                SearchScreen(
                    vm = vm,
                    openRecipe = { slug -> navController.navigate("recipe/$slug") }
                )
            }

            composable("favorites") {
                FavoritesScreen(
                    vm = vm,
                    openRecipe = { slug -> navController.navigate("recipe/$slug") }
                )
            }
        }
    }
}
