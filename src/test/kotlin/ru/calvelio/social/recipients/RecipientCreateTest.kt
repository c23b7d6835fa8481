/*
 * Creates one recipient through the form and then checks both the list and the stored rows. The
 * form is filled field by field to show the rules of the save button and of the pension filter.
 * The rows are then read through the package helpers repo and workerId and through the audit DAO.
 * The first rule resets the database before the second starts the app, so only this recipient
 * exists.
 */
package ru.calvelio.social.recipients

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.calvelio.social.FreshDbRule
import ru.calvelio.social.appContainer
import ru.calvelio.social.appRule
import ru.calvelio.social.createProfile
import ru.calvelio.social.typeInto
import ru.calvelio.social.waitForText

/** One recipient job through the app, in its own class so each gets a fresh activity and database. */
@RunWith(RobolectricTestRunner::class)
class RecipientCreateTest {
    /**
     * Order 0 makes this rule the outer one, so the database is fresh before appRule launches the
     * activity.
     */
    @get:Rule(order = 0) val fresh = FreshDbRule()
    @get:Rule(order = 1) val rule = appRule()

    @Test
    fun createRecipientWithRequiredFieldsAndSubstitute() {
        rule.createProfile()
        rule.onNodeWithContentDescription("Добавить получателя").performClick()
        rule.waitForText("Новый получатель")
        // Both ФИО and address are needed: an empty ФИО keeps the button disabled.
        rule.onNodeWithText("Сохранить").assertIsNotEnabled()
        // The address is filled first, so the disabled button that follows can only be due to the
        // blank ФИО.
        rule.typeInto("Адрес *", "ул. Ленина, 5")
        rule.typeInto("ФИО *", "   ")
        rule.onNodeWithText("Сохранить").assertIsNotEnabled()
        rule.typeInto("ФИО *", "Смирнова Мария Ивановна")
        rule.typeInto("Квартира", "7")
        rule.typeInto("Телефон", "+7 912 345-67-89")
        // The pension keeps digits, "." and "," only.
        rule.typeInto("Пенсия (₽/мес) *", "30 000,50 р")
        rule.onNodeWithText("30000,50").assertExists()
        // The form has a single toggleable node, the substitute switch, which shows the reason
        // field.
        rule.onNode(isToggleable()).performClick()
        rule.typeInto("Причина подмены", "Отпуск основного сбора")
        rule.onNodeWithText("Сохранить").assertIsEnabled().performClick()

        rule.waitForText("Список получателей")
        rule.waitForText("Смирнова Мария Ивановна")
        // The list joins address and flat as "<address>, кв. <flat>".
        rule.onNodeWithText("ул. Ленина, 5, кв. 7").assertExists()
        rule.onNodeWithText("Платный").assertExists()
        // "Подработка" marks the substitute; the edit test shows it disappears once the switch is
        // off.
        rule.waitForText("Подработка")

        runBlocking {
            val r = repo.observeRecipients(workerId()).first().single { it.fio == "Смирнова Мария Ивановна" }
            // The external id is created on save as six digits.
            assertTrue(r.externalId.matches(Regex("\\d{6}")))
            // 30000,50 ₽ is 30000 × 100 + 50 = 3_000_050 kopecks.
            assertEquals(3_000_050L, r.pensionCents)
            // The recipient gets the ПМ value from the settings at the moment of saving.
            assertEquals(repo.getSettings()!!.pmCents, r.pmCents)
            assertEquals("PAID", r.serviceType)
            assertTrue(repo.isRecipientSubstitute(r.id, workerId()))
            assertEquals("Отпуск основного сбора", repo.getSubstituteReason(r.id, workerId()))
            // The recent audit entries must include a recipient_create entry for the new id.
            val audit = appContainer().database.auditDao().observeRecent(50).first()
            assertTrue(audit.any { it.action == "recipient_create" && it.entityId == r.id })
        }
    }
}
