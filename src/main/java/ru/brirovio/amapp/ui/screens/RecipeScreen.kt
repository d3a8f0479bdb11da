package ru.brirovio.amapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.brirovio.amapp.AppViewModel
import ru.brirovio.amapp.data.Recipe
import ru.brirovio.amapp.ui.components.ErrorState
import ru.brirovio.amapp.ui.components.LoadingState
import ru.brirovio.amapp.ui.components.SectionLabel

@Composable
fun RecipeScreen(vm: AppViewModel, slug: String, back: () -> Unit, openBook: (Int) -> Unit) {
    val state by vm.recipe.collectAsStateWithLifecycle()
    val favorites by vm.favorites.collectAsStateWithLifecycle()
    LaunchedEffect(slug) { vm.loadRecipe(slug) }
    val recipe = state.recipe

    Column(Modifier.fillMaxSize()) {
        BackBar(recipe?.title.orEmpty(), back) {
            if (recipe != null) {
                val favorite = favorites.any { it.slug == recipe.slug }
                IconButton(onClick = { vm.toggleFavorite(recipe) }) {
                    Icon(
                        if (favorite) Icons.Filled.Star else Icons.Outlined.StarBorder,
                        contentDescription = if (favorite) "Убрать из избранного" else "В избранное",
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            }
        }
        when {
            state.loading -> LoadingState(Modifier.fillMaxSize())
            state.error != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                ErrorState(state.error!!) { vm.loadRecipe(slug, force = true) }
            }
            recipe != null -> RecipeBody(recipe, openBook)
        }
    }
}

@Composable
private fun RecipeBody(recipe: Recipe, openBook: (Int) -> Unit) {
    val muted = MaterialTheme.colorScheme.onSurfaceVariant
    val heading = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Serif, fontWeight = FontWeight.SemiBold)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            (recipe.section ?: recipe.sections.firstOrNull())?.let { SectionLabel(it.title) }
            Text(recipe.title, style = MaterialTheme.typography.headlineSmall.copy(fontFamily = FontFamily.Serif))
        }
        recipe.description?.let { item { Text(it, style = MaterialTheme.typography.bodyMedium) } }
        item {
            // "≈" marks times that the editor estimated rather than took from the book.
            val about = if (recipe.timeEstimated) "≈ " else ""
            val facts = listOfNotNull(
                recipe.servings?.let { "Порций: $it" },
                recipe.prepMinutes?.let { "Подготовка: $about$it мин" },
                recipe.cookMinutes?.let { "Готовка: $about$it мин" },
            )
            if (facts.isNotEmpty()) Text(facts.joinToString(" · "), color = muted, style = MaterialTheme.typography.bodySmall)
            recipe.sourceNote?.let { Text(it, color = muted, style = MaterialTheme.typography.bodySmall) }
            Text(
                if (recipe.verified) "Сверено с книгой" else "Текст ещё не вычитан",
                color = muted,
                style = MaterialTheme.typography.labelSmall,
            )
            recipe.sourcePage?.let { page -> TextButton(onClick = { openBook(page) }) { Text("Открыть в книге, стр. $page") } }
        }
        if (recipe.ingredients.isNotEmpty()) item { Text("Ингредиенты", style = heading) }
        items(recipe.ingredients) { ingredient ->
            Text("• ${ingredient.display}" + if (ingredient.optional) " (по желанию)" else "", style = MaterialTheme.typography.bodyMedium)
        }
        if (recipe.steps.isNotEmpty()) item { Text("Приготовление", style = heading) }
        items(recipe.steps) { step ->
            Column {
                Text("${step.position}. ${step.text}", style = MaterialTheme.typography.bodyMedium)
                step.timerSeconds?.let {
                    Text("Таймер: %d:%02d".format(it / 60, it % 60), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
