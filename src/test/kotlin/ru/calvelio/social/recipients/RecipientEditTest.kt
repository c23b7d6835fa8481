/*
 * Edits a seeded substitute recipient from the card menu. It first checks that the form loads the
 * stored values, then changes the address and pension and turns the switch off. It then checks the
 * card and the saved row: the external id is kept, the pension and service type change, and the
 * recipient is no longer a substitute.
 */
package ru.calvelio.social.recipients

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.calvelio.social.FreshDbRule
import ru.calvelio.social.appRule
import ru.calvelio.social.createProfile
import ru.calvelio.social.typeInto
import ru.calvelio.social.waitForText

/** One recipient job through the app, in its own class so each gets a fresh activity and database. */
@RunWith(RobolectricTestRunner::class)
class RecipientEditTest {
    @get:Rule(order = 0) val fresh = FreshDbRule()
    @get:Rule(order = 1) val rule = appRule()

    @Test
    fun editRecipientFromTheCardMenu() {
        rule.createProfile()
        // Pension 3_000_000 kopecks is shown as "30000,00"; passing a reason seeds the recipient
        // as a substitute.
        val r = rule.seedRecipient("Кузнецов Пётр Ильич", 3_000_000L, reason = "Больничный")
        rule.onNodeWithText("Платный").assertExists()
        rule.openRecipientMenu()
        rule.onNodeWithText("Редактировать").performClick()
        rule.waitForText("Редактирование")
        // The stored values are loaded, the substitute switch included.
        rule.waitForText("Больничный")
        rule.onNodeWithText("ул. Мира, 3").assertExists()
        rule.onNodeWithText("30000,00").assertExists()
        rule.typeInto("Адрес *", "пр. Победы, 10")
        // 15000 ₽ is stored as 1_500_000 kopecks.
        rule.typeInto("Пенсия (₽/мес) *", "15000")
        // Turns the substitute switch off.
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("Сохранить").performClick()

        // Flat 12 comes from the seeded row and is kept, while the address is replaced.
        rule.waitForText("пр. Победы, 10, кв. 12")
        rule.onNodeWithText("Бесплатный").assertExists()
        rule.onNodeWithText("Подработка").assertDoesNotExist()
        runBlocking {
            val saved = repo.getRecipient(r.id)!!
            assertEquals(1_500_000L, saved.pensionCents)
            assertEquals("FREE", saved.serviceType)
            // Editing keeps the external id given at creation.
            assertEquals(r.externalId, saved.externalId)
            assertFalse(repo.isRecipientSubstitute(r.id, workerId()))
        }
    }
}
