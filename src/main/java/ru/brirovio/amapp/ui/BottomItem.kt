/*
 * Pairs a navigation route and label with the composable that draws its icon.
 */
package ru.brirovio.amapp.ui

import androidx.compose.runtime.Composable

internal data class BottomItem(
    val route: String,
    val label: String,
    val icon: @Composable () -> Unit,
)
