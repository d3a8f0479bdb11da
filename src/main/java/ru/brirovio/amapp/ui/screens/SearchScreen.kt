package ru.brirovio.amapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.brirovio.amapp.AppViewModel
import ru.brirovio.amapp.ui.components.ErrorState
import ru.brirovio.amapp.ui.components.LoadingState

@Composable
fun SearchScreen(vm: AppViewModel, openRecipe: (String) -> Unit) {
    val state by vm.search.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize().padding(horizontal = 20.dp)) {
        OutlinedTextField(
            value = state.query,
            onValueChange = vm::onSearchQueryChanged,
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
            placeholder = { Text("Название, продукт или ингредиент") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
        )
        when {
            state.loading -> LoadingState(Modifier.fillMaxWidth())
            state.error != null -> ErrorState(state.error!!) { vm.onSearchQueryChanged(state.query) }
            // searched is false for queries under two characters, so they show no such state.
            state.searched && state.results.isEmpty() -> Text(
                "Ничего не найдено",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(vertical = 24.dp),
            )
            else -> LazyColumn(
                contentPadding = PaddingValues(bottom = 28.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                items(state.results) { recipe -> RecipeRow(recipe) { openRecipe(recipe.slug) } }
            }
        }
    }
}
