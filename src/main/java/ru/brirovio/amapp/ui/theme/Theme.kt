/*
 * Builds two Material 3 color schemes, a light one from a private palette and a dark one from
 * literal colors, and wraps content in MaterialTheme with one of them. The system dark-mode
 * setting picks the scheme unless the caller passes darkTheme.
 */
package ru.brirovio.amapp.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * These palette constants are used only by the light scheme; the dark scheme uses its own literal
 * colors.
 */
private val Cream = Color(0xFFF6F1E7)
private val Paper = Color(0xFFFFFBF4)
private val Ink = Color(0xFF2B2620)
private val Brick = Color(0xFFA4441F)
private val BrickSoft = Color(0xFFF0DED3)
private val Olive = Color(0xFF5E6B4B)
private val Muted = Color(0xFF8A8177)

private val LightColors = lightColorScheme(
    primary = Brick, onPrimary = Color.White, primaryContainer = BrickSoft, onPrimaryContainer = Color(0xFF4A1D0C),
    secondary = Olive, onSecondary = Color.White,
    background = Cream, onBackground = Ink, surface = Paper, onSurface = Ink,
    surfaceVariant = Color(0xFFEFE7DA), onSurfaceVariant = Muted,
    outline = Color(0xFFD9CFC0),
)

/**
 * Roles not set here, such as onSecondary, fall back to darkColorScheme defaults, not to the light
 * values.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFFE0A184), onPrimary = Color(0xFF4A1D0C), primaryContainer = Color(0xFF6B341D),
    onPrimaryContainer = Color(0xFFF6D9CB),
    secondary = Color(0xFFB9C4A6), background = Color(0xFF1C1814), onBackground = Color(0xFFEDE5DA),
    surface = Color(0xFF241F1A), onSurface = Color(0xFFEDE5DA),
    surfaceVariant = Color(0xFF332C25), onSurfaceVariant = Color(0xFFC3B8AA),
    outline = Color(0xFF4C4238),
)

@Composable
fun AmAppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Only colorScheme is overridden, so typography and shapes keep the MaterialTheme defaults.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        content = content,
    )
}
