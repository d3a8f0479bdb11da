/*
 * Hosts the Compose UI inside AmAppTheme, showing CoverSplash first and then AppNav once the
 * splash calls its onFinished callback.
 */
package ru.brirovio.amapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import ru.brirovio.amapp.ui.AppNav
import ru.brirovio.amapp.ui.CoverSplash
import ru.brirovio.amapp.ui.theme.AmAppTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContent {
            AmAppTheme {
                // remember keeps the flag only across recompositions, so a recreated activity, for
                // example after rotation, starts with the splash again.
                var showSplash by remember { mutableStateOf(true) }
                if (showSplash) {
                    // Setting the flag to false recomposes this block into AppNav, and nothing
                    // here sets it back.
                    CoverSplash(onFinished = { showSplash = false })
                } else {
                    AppNav()
                }
            }
        }
    }
}
