package ru.calvelio.social.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import ru.calvelio.social.AppRule
import ru.calvelio.social.createProfile
import ru.calvelio.social.waitForText

/** Creates the profile and opens the settings screen through the gear on the recipient list. */
internal fun AppRule.openSettings() {
    createProfile()
    onNodeWithContentDescription("Настройки").performClick()
    waitForText("Тема оформления")
}

/** Scrolls the settings list to the row [title] and taps it. */
internal fun AppRule.tapRow(title: String) {
    onNode(hasScrollToNodeAction()).performScrollToNode(hasText(title))
    onNodeWithText(title).performClick()
    waitForIdle()
}

/** Answers the document picker the screen just started (create/open document) with [uri]. */
internal fun AppRule.answerPicker(action: String, uri: Uri) {
    waitForIdle()
    val shadow = shadowOf(activity)
    val started = shadow.nextStartedActivityForResult
    assertEquals(action, started.intent.action)
    shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    waitForIdle()
}

/**
 * Runs [action] and waits for the snackbar [text]. The clock is stepped by hand meanwhile: with
 * auto-advance the test's idling skips over the snackbar's display time.
 */
internal fun AppRule.awaitMessage(text: String, action: () -> Unit) {
    mainClock.autoAdvance = false
    try {
        action()
        waitUntil(20_000) {
            mainClock.advanceTimeByFrame()
            onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
    } finally {
        mainClock.autoAdvance = true
    }
}
