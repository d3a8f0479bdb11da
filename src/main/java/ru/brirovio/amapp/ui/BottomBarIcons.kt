/*
 * Each icon is kept as a composable lambda, so callers pass it as a slot and Compose draws it
 * wherever it is invoked.
 */
package ru.brirovio.amapp.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import ru.brirovio.amapp.R

// Icons shown in the bottom navigation bar.
object BottomBarIcons {

  /**
   * contentDescription is null on these icons, so accessibility services read nothing from the
   * icon itself.
   */
  internal val homeIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Home,
        contentDescription = null,
    )
  }

  internal val searchIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = null,
    )
  }

  internal val favoriteIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Favorite,
        contentDescription = null,
    )
  }

  /**
   * Unlike the vector icons, this loads a drawable resource and sets an explicit 22 dp size
   * instead of Icon's default.
   */
  internal val bookIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_book),
        contentDescription = null,
        modifier = Modifier.size(22.dp),
    )
  }
}
