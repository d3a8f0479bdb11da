/*
 * Renders the catalog home screen from the catalog state in AppViewModel, showing either a
 * full-screen spinner, a full-screen error with retry, or a scrolling list. Loading starts when
 * the screen enters composition, and the state flow is collected with lifecycle awareness so each
 * new state recomposes the screen. The list has a header with edition and counts, a search bar
 * that hands control to onSearchClick, one card per section that reports its slug and title
 * through onSectionClick, and an info footer. The footer's bug-report button calls
 * openSupportEmail, which builds a prefilled mail intent carrying app and device details.
 */
package ru.brirovio.amapp.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Mail
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.brirovio.amapp.AppViewModel
import ru.brirovio.amapp.BuildConfig
import ru.brirovio.amapp.ui.components.ErrorState
import ru.brirovio.amapp.ui.components.LoadingState
import ru.brirovio.amapp.ui.components.SectionCard
import ru.brirovio.amapp.ui.components.SectionLabel
import ru.brirovio.amapp.ui.components.plural

@Composable
fun CatalogScreen(
    viewModel: AppViewModel,
    onSectionClick: (slug: String, title: String) -> Unit,
    onSearchClick: () -> Unit
) {
    val state by viewModel.catalog.collectAsStateWithLifecycle()
    // Keyed on Unit, so the effect runs once each time the screen enters composition, not on every
    // recomposition; it calls loadCatalog without force, while the error retry passes force =
    // true.
    LaunchedEffect(Unit) { viewModel.loadCatalog() }

    val context = LocalContext.current

    // Branch order matters: the spinner or error replaces the screen only while no catalog is
    // held, so a refresh or failed reload with a catalog already present falls through to the list
    // and the error is not shown; for example loading = true with a catalog set still renders the
    // list.
    when {
        state.loading && state.catalog == null -> LoadingState(Modifier.fillMaxSize())
        state.error != null && state.catalog == null -> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The !! holds because the branch condition has just checked error for null.
                ErrorState(state.error!!) { viewModel.loadCatalog(force = true) }
            }
        }
        else -> {
            // This can still be null when neither loading nor error is set, so every use of catalog
            // below is null-guarded and the header and search bar render regardless.
            val catalog = state.catalog
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 28.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                item {
                    Column(modifier = Modifier.padding(bottom = 10.dp)) {
                        // Falls back to the fixed label when the catalog, its edition or the year
                        // is missing; with year 1955 the label reads "издание 1955".
                        SectionLabel(catalog?.edition?.year?.let { "издание $it" } ?: "издание 1952")
                        Spacer(Modifier.height(10.dp))
                        Text(
                            text = "Книга о вкусной\nи здоровой пище",
                            style = MaterialTheme.typography.headlineMedium.copy(
                                fontFamily = FontFamily.Serif,
                                fontWeight = FontWeight.SemiBold,
                                fontSize = 34.sp
                            )
                        )
                        Spacer(Modifier.height(8.dp))
                        // plural receives each count with its three Russian word forms; while
                        // catalog is null the text is empty, so the header still lays out this
                        // line with no content.
                        Text(
                            text = catalog?.let { "${plural(it.totalRecipes, "рецепт", "рецепта", "рецептов")} · ${plural(it.sections.size, "раздел", "раздела", "разделов")}" } ?: "",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
                // Поисковая плашка
                item {
                    // The whole surface is the click target and contains no text field; typing
                    // happens wherever onSearchClick leads.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onSearchClick() },
                        shape = RoundedCornerShape(14.dp),
                        color = MaterialTheme.colorScheme.surface
                    ) {
                        Row(
                            modifier = Modifier
                                .padding(horizontal = 16.dp, vertical = 14.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // weight(1f) gives the hint the remaining row width so long text wraps
                            // inside the bar.
                            Text(
                                text = "Найти рецепт по названию, продукту или ингредиенту",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                }
                item {
                    Spacer(Modifier.height(6.dp))
                }
                // With no catalog the list is empty and no cards appear; each card forwards its
                // own slug and title, captured per item, to the navigation callback.
                items(catalog?.sections ?: emptyList()) { section ->
                    SectionCard(
                        section = section,
                        onClick = { onSectionClick(section.slug, section.title) }
                    )
                }
                item {
                    Spacer(Modifier.height(14.dp))
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                MaterialTheme.colorScheme.primaryContainer,
                                RoundedCornerShape(14.dp)
                            )
                            .padding(16.dp)
                    ) {
                        Column {
                            Text(
                                text = "Рецепты 1952 года",
                                color = MaterialTheme.colorScheme.onPrimaryContainer,
                                style = MaterialTheme.typography.titleSmall.copy(
                                    fontFamily = FontFamily.Serif,
                                    fontWeight = FontWeight.SemiBold
                                )
                            )
                            Spacer(Modifier.height(4.dp))
                            Text(
                                text = "Текст распознан со сканов книги и постепенно вычитывается редактором." +
                                    " Если состав блюда неполный — загляните в описание.",
                                color = MaterialTheme.colorScheme.onPrimaryContainer,
                                style = MaterialTheme.typography.bodySmall
                            )
                            Spacer(Modifier.height(6.dp))
                            // The version comes from BuildConfig, which is generated at build
                            // time, so it always matches the installed build.
                            Text(
                                text = "Версия ${BuildConfig.VERSION_NAME}",
                                color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.6f),
                                style = MaterialTheme.typography.labelSmall
                            )
                            // Zero content padding lines the button text up with the footer text
                            // above instead of indenting it.
                            TextButton(
                                onClick = { openSupportEmail(context) },
                                contentPadding = PaddingValues(0.dp)
                            ) {
                                Text(
                                    text = "Сообщить об ошибке",
                                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                                    style = MaterialTheme.typography.labelMedium
                                )
                                Spacer(Modifier.width(4.dp))
                                // The icon is decorative next to the label, so a null
                                // contentDescription keeps accessibility services from announcing
                                // it twice.
                                Icon(
                                    Icons.Outlined.Mail,
                                    contentDescription = null,
                                    tint = MaterialTheme.colorScheme.onPrimaryContainer,
                                    modifier = Modifier.height(14.dp)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Opens the user's mail app with a bug-report draft; nothing is sent without the user's action in
 * that app.
 */
private fun openSupportEmail(context: Context) {
    // The diagnostic block starts with blank lines and a separator so the user can type the
    // description above the device details.
    val diag = buildString {
        appendLine()
        appendLine()
        appendLine("---")
        appendLine("Версия приложения: ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})")
        appendLine("Android: ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})")
        appendLine("Устройство: ${Build.MANUFACTURER} ${Build.MODEL}")
    }.trimIndent()

    // appendQueryParameter percent-encodes the subject and body, so Cyrillic text and line breaks
    // survive inside the URI and mail apps decode them into the draft fields.
    val uri = Uri.parse("mailto:support@recipes.example").buildUpon()
        .appendQueryParameter(
            "subject",
            "Вкусная книга ${BuildConfig.VERSION_NAME}: сообщение об ошибке"
        )
        .appendQueryParameter("body", diag)
        .build()
    // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email, unlike
    // ACTION_SEND, which also offers messengers.
    val intent = Intent(Intent.ACTION_SENDTO, uri)
    // If no app can handle the intent, startActivity throws, for example
    // ActivityNotFoundException; runCatching discards it, so the tap simply does nothing instead
    // of crashing the screen.
    runCatching { context.startActivity(intent) }
}
