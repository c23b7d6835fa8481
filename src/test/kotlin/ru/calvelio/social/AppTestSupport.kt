package ru.calvelio.social

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule

/** Shared steps of the app tests: the app's own container and the first-run profile. */
typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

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
    waitForIdle()
}
