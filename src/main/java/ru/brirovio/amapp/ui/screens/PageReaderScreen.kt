/*
 * Shows the loaded pages as full-screen images in a horizontal pager, with a header bar, a strip
 * of recipe chips for the current page, and two dialogs. PageReaderScreen collects the view
 * model's pages state and starts loading once. While no pages exist yet, it returns early with a
 * loading or error view. Once pages arrive, the pager scrolls once to the requested one-based
 * start page, and the header and chip strip follow pagerState.currentPage. JumpDialog hands back a
 * checked one-based page number, which the screen turns into a zero-based index and scrolls to
 * inside a coroutine.
 */
package ru.brirovio.amapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import ru.brirovio.amapp.AppViewModel
import ru.brirovio.amapp.ui.components.ErrorState
import ru.brirovio.amapp.ui.components.LoadingState
import ru.brirovio.amapp.ui.components.PageDialog

/**
 * startPage is one-based, and null means the first page. onRecipeClick receives the slug of the
 * tapped recipe, not its title.
 */
@Composable
fun PageReaderScreen(
    viewModel: AppViewModel,
    startPage: Int?,
    onBack: () -> Unit,
    onRecipeClick: (String) -> Unit,
) {
    val state by viewModel.pages.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so the load runs once each time the screen enters composition. The retry
    // button below instead calls loadPages(true).
    LaunchedEffect(Unit) {
        viewModel.loadPages()
    }

    // The full-screen spinner appears only while there is nothing to show. A reload that runs
    // while pages already exist keeps the pager on screen.
    if (state.loading && state.pages.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            LoadingState()
        }
        return
    }

    // An error is shown full-screen only when no pages are loaded; with pages present, the error
    // is not displayed here.
    if (state.error != null && state.pages.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The non-null assertion relies on the null check in the condition above.
            ErrorState(state.error!!) { viewModel.loadPages(true) }
        }
        return
    }

    val pages = state.pages
    // The pager starts at index 0, and the start page is applied later by the effect below. The
    // pageCount lambda reads pages, so the page count follows the list's size.
    val pagerState: PagerState = rememberPagerState(0, pageCount = { pages.size })
    // Null means no image dialog is open; otherwise it holds the image of the tapped page.
    var selectedImage by remember { mutableStateOf<String?>(null) }
    var showJumpDialog by remember { mutableStateOf(false) }

    // Saved with the pager state, so a return to this screen or a rotation keeps the page read.
    var startShown by rememberSaveable { mutableStateOf(false) }

    // Переход к нужной странице при открытии.
    LaunchedEffect(pages.size, startPage) {
        // Runs only once pages exist, and at most once because startShown is set afterwards, so
        // later size changes do not pull the reader back.
        if (pages.isNotEmpty() && !startShown) {
            // Converts to a zero-based index and clamps it. With 3 pages, startPage 5 gives 4,
            // clamped to 2 (the last page). A null startPage gives 0, and 0 gives -1, clamped to
            // 0.
            val target = ((startPage ?: 1) - 1).coerceIn(0, pages.size - 1)
            if (pagerState.currentPage != target) pagerState.scrollToPage(target)
            startShown = true
        }
    }

    Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { index ->
            val page = pages[index]
            // Each page image loads through Coil, and tapping it opens the image dialog for that
            // page.
            AsyncImage(
                model = page.image,
                contentDescription = "Страница ${page.page}",
                modifier = Modifier.fillMaxSize().clickable { selectedImage = page.image },
                contentScale = ContentScale.Fit,
            )
        }

        // Шапка: назад и переход к странице на полупрозрачном фоне.
        Row(
            Modifier
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.45f))
                .padding(horizontal = 4.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.Default.ArrowBack, contentDescription = "Назад", tint = Color.White)
            }
            // getOrNull guards against currentPage being past the end of the list. With an empty
            // list the header reads page 0 of 0.
            val currentPage = pages.getOrNull(pagerState.currentPage)
            Text(
                "Страница ${currentPage?.page ?: 0} из ${pages.size}",
                modifier = Modifier.weight(1f),
                color = Color.White,
                style = MaterialTheme.typography.titleSmall.copy(fontFamily = FontFamily.Serif),
            )
            TextButton(onClick = { showJumpDialog = true }) {
                Text("К странице", color = Color.White)
            }
        }

        // Полоса рецептов текущей страницы внизу экрана.
        val current = pages.getOrNull(pagerState.currentPage)
        // The bottom strip is drawn only when the current page has at least one recipe.
        if (current != null && current.recipes.isNotEmpty()) {
            Column(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.6f))
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "Рецепты на этой странице",
                    color = Color.White.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.labelSmall,
                )
                // Scrolls sideways so that many chips stay on one line instead of wrapping.
                Row(
                    Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    current.recipes.forEach { item ->
                        AssistChip(
                            onClick = { onRecipeClick(item.slug) },
                            label = { Text(item.title) },
                            colors = AssistChipDefaults.assistChipColors(
                                containerColor = Color.White.copy(alpha = 0.12f),
                                labelColor = Color.White,
                            ),
                        )
                    }
                }
            }
        }
    }

    // With an empty list pageCount is 0, the range 1..0 accepts nothing, and onJump is never
    // called.
    if (showJumpDialog) {
        JumpDialog(
            pageCount = pages.size,
            onDismiss = { showJumpDialog = false },
            onJump = { target ->
                showJumpDialog = false
                scope.launch {
                    // The entered number is one-based, so entering 12 scrolls to index 11. The
                    // clamp repeats the range JumpDialog already enforces.
                    pagerState.scrollToPage((target - 1).coerceIn(0, pages.size - 1))
                }
            },
        )
    }

    // The dialog stays up while selectedImage is non-null, and dismissing it clears the value.
    selectedImage?.let { image ->
        PageDialog(image = image, onDismiss = { selectedImage = null })
    }
}

/**
 * Collects a page number and calls onJump only when the number parses and lies in 1..pageCount.
 * Otherwise the confirm button does nothing, and the dialog stays open.
 */
@Composable
private fun JumpDialog(
    pageCount: Int,
    onDismiss: () -> Unit,
    onJump: (Int) -> Unit,
) {
    // Remembered inside the dialog, so the field starts empty each time the dialog is shown.
    var input by remember { mutableStateOf("") }
    // Input is limited to digits and at most three characters, so the largest number that can be
    // typed is 999.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                val target = input.toIntOrNull()
                if (target != null && target in 1..pageCount) onJump(target)
            }) { Text("Перейти") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
        title = { Text("К странице") },
        text = {
            OutlinedTextField(
                value = input,
                onValueChange = { input = it.filter { c -> c.isDigit() }.take(3) },
                label = { Text("1–$pageCount") },
                singleLine = true,
            )
        },
    )
}
