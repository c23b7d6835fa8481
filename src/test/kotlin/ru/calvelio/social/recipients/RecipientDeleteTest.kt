/*
 * Deletes a seeded recipient through the card menu. The first attempt is cancelled so the dialog
 * can be seen leaving the recipient in place. The second attempt is confirmed, and then the stored
 * row is checked: it is kept but marked inactive and deleted, and its assignments are gone. The
 * fresh-database rule runs before the app starts.
 */
package ru.calvelio.social.recipients

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.calvelio.social.FreshDbRule
import ru.calvelio.social.appContainer
import ru.calvelio.social.appRule
import ru.calvelio.social.createProfile
import ru.calvelio.social.waitForText

/** One recipient job through the app, in its own class so each gets a fresh activity and database. */
@RunWith(RobolectricTestRunner::class)
class RecipientDeleteTest {
    @get:Rule(order = 0) val fresh = FreshDbRule()
    @get:Rule(order = 1) val rule = appRule()

    @Test
    fun deleteRecipientWithConfirmation() {
        rule.createProfile()
        // Seeds a recipient with pension 0 through the shared helper and keeps the row for its id
        // and name.
        val r = rule.seedRecipient("Орлова Нина Сергеевна", 0L)
        rule.openRecipientMenu()
        rule.onNodeWithText("Удалить").performClick()
        rule.waitForText("Удалить получателя?")
        rule.onNodeWithText("Отмена").performClick()
        rule.onNodeWithText("Удалить получателя?").assertDoesNotExist()
        rule.onNodeWithText(r.fio).assertExists()

        rule.openRecipientMenu()
        rule.onNodeWithText("Удалить").performClick()
        rule.waitForText("Вы уверены, что удаляете получателя ${r.fio}?")
        // This "Удалить" is the dialog's confirm button; onNodeWithText fails if the menu item
        // with the same text is still shown.
        rule.onNodeWithText("Удалить").performClick()
        rule.waitForText("${r.fio} удалён из списка")
        rule.onNodeWithText("Удалить получателя?").assertDoesNotExist()
        // Exact-text match, so the snackbar, which has more text, does not keep the wait going;
        // the list may take up to 10 seconds to drop the card.
        rule.waitUntil(10_000) { rule.onAllNodesWithText(r.fio).fetchSemanticsNodes().isEmpty() }
        runBlocking {
            // Deletion is soft: the row stays but is inactive and has deletedAt set, and its
            // assignments are removed.
            val row = repo.getRecipient(r.id)
            assertNotNull(row)
            assertFalse(row!!.active)
            assertNotNull(row.deletedAt)
            assertTrue(appContainer().database.assignmentDao().getForRecipient(r.id).isEmpty())
        }
    }
}
