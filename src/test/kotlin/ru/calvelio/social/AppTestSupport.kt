package ru.calvelio.social

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import androidx.test.ext.junit.rules.ActivityScenarioRule
import kotlinx.coroutines.test.StandardTestDispatcher
import java.time.Duration
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import ru.calvelio.social.data.db.AppDatabase

/** Shared steps of the app tests: the app's own container and the first-run profile. */
typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * MainActivity under test. Effects resume on the test (main) thread as on a device: with the
 * default unconfined dispatcher a flow emitted on Dispatchers.IO recomposes on that IO thread.
 */
@OptIn(ExperimentalTestApi::class)
fun appRule(): AppRule =
    createAndroidComposeRule<MainActivity>(StandardTestDispatcher())
        .also { IdlingRegistry.getInstance().register(DialogLayout) }

/**
 * Robolectric measures a wrap-content dialog window at two widths on each pass and then lays it
 * out no more, so a text field in a Compose dialog keeps asking for layout and Compose never
 * reports idle. Espresso asks this on each idle check: it lays the open dialogs' Compose content
 * out at the size they have, as the window's own layout pass would.
 */
object DialogLayout : IdlingResource {
    override fun getName() = "dialog layout"

    override fun isIdleNow(): Boolean {
        windowViews().drop(1).flatMap { composeViews(it) }.filter { it.hasPendingMeasureOrLayout }.forEach {
            it.javaClass.getMethod("measureAndLayout", Boolean::class.javaPrimitiveType).invoke(it, true)
        }
        return true
    }

    override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) = Unit
}

/** The windows the window manager holds: the activity's first, the dialogs over it after. */
@Suppress("UNCHECKED_CAST")
internal fun windowViews(): List<View> = WindowManagerGlobal::class.java.getDeclaredField("mViews")
    .apply { isAccessible = true }.get(WindowManagerGlobal.getInstance()) as List<View>

/** The Compose roots in [view]'s tree. */
internal fun composeViews(view: View): List<ViewRootForTest> = when (view) {
    is ViewRootForTest -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { composeViews(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * The database is a static singleton that Robolectric keeps from one test to the next; wiping it
 * after the test (as the outer rule, once the activity is closed) makes the next start a fresh
 * install. What the closed activity left on the main looper runs first: Robolectric drops it before
 * the next test, and Compose's main dispatcher (a static too) would then wait for it for ever.
 */
class FreshDbRule : ExternalResource() {
    override fun after() {
        val looper = shadowOf(Looper.getMainLooper())
        var left = 100
        while (left-- > 0 && looper.nextScheduledTaskTime != Duration.ZERO) looper.runToNextTask()
        AppDatabase.wipe(ApplicationProvider.getApplicationContext())
    }
}

fun appContainer(): AppContainer = ApplicationProvider.getApplicationContext<SocialApp>().container

/** Waits until [text] is shown (substring match), failing after [timeoutMs]. */
fun AppRule.waitForText(text: String, timeoutMs: Long = 20_000) {
    waitUntil(timeoutMs) {
        onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }
}

/** Types [value] into the text field labelled [label]. */
fun AppRule.typeInto(label: String, value: String) {
    onNode(hasSetTextAction() and hasText(label))
        .performTextReplacement(value)
}

/** Passes the first-run profile screen with [fio] and waits for the recipient list. */
fun AppRule.createProfile(fio: String = "Иванова Анна Петровна") {
    waitForText("ФИО")
    typeInto("ФИО", fio)
    onNodeWithText("Продолжить").performClick()
    waitUntil(20_000) { appContainer().profiles.current() != null }
    waitForText("Список получателей")
}
