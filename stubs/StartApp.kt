// The start, as Android would do it, in Robolectric (the app's host here): the stand-in API on
// loopback, the app pointed at it through amapp.api.url, MainActivity launched and the splash left
// to finish by itself. Writes what the screen shows to target/screen.png and prints the texts on
// it. Not a test: it asserts nothing and runs only when named (mvn test -Dtest=StartApp).
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import ru.brirovio.amapp.MainActivity

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    companion object {
        private lateinit var api: StubApi

        @BeforeClass @JvmStatic
        fun startApi() {
            api = StubApi()
            System.setProperty("amapp.api.url", api.url)
        }

        @AfterClass @JvmStatic
        fun stopApi() = api.stop()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        rule.waitUntil(20_000) { rule.onAllNodesWithText("рецепт", substring = true).fetchSemanticsNodes().isNotEmpty() }
        rule.activityRule.scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.forEach { println(it) }
    }
}
