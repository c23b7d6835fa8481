/*
 * Seeds one service entry for today through repo, then goes through a recipient page. It checks
 * the visit and service counts, opens the day from the visit line, and goes back. It then deletes
 * the service from the summary and opens the add-visit path through the platform date picker. The
 * first rule resets the database before the app starts, so the seeded entry is the only one.
 */
package ru.calvelio.social.recipients

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ru.calvelio.social.FreshDbRule
import ru.calvelio.social.appRule
import ru.calvelio.social.createProfile
import ru.calvelio.social.util.AppDate
import ru.calvelio.social.waitForText

/** One recipient job through the app, in its own class so each gets a fresh activity and database. */
@RunWith(RobolectricTestRunner::class)
class RecipientPageVisitsTest {
    @get:Rule(order = 0) val fresh = FreshDbRule()
    @get:Rule(order = 1) val rule = appRule()

    @Test
    fun recipientPageVisitsLinesAndAddService() {
        rule.createProfile()
        val r = rule.seedRecipient("Белова Вера Олеговна", 0L)
        val today = AppDate.today()
        // Adds quantity 1 of the first catalogue service for today and returns its name for the
        // summary check.
        val serviceName = runBlocking {
            val service = repo.getCatalog().services.values.first()
            repo.addServiceEntry(recipientId = r.id, workerId = workerId(), date = today, serviceId = service.id, quantity = 1)
            service.name
        }
        rule.onNodeWithText(r.fio).performClick()
        rule.waitForText("Услуг: 1 · ")
        // A visit opens its day's services.
        rule.onNodeWithText(AppDate.format(today)).performClick()
        rule.waitForText("Услуги за ${AppDate.format(today)}")
        // Back is sent through the activity's dispatcher on the UI thread to return to the page.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText("Посещений: 1")
        rule.onNodeWithText("Сводка").performClick()
        rule.waitForText(serviceName)
        // Deleting asks for confirmation; after it, the summary shows its empty text for the
        // month.
        rule.onNodeWithContentDescription("Удалить").performClick()
        rule.waitForText("Удалить услугу?")
        rule.onNodeWithText("Удалить").performClick()
        rule.waitForText("Пока нет услуг за")

        // Adding a service: the date picker, then the add-visit screen for that date.
        rule.onNodeWithText("Посещения").performClick()
        rule.onNodeWithText("Добавить визит").performClick()
        // The date picker is a platform dialog, not Compose, so it is found through ShadowDialog.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The positive button accepts the date the picker already shows, which leads to the
        // add-visit screen.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        rule.waitForText("Добавление услуг")
    }
}
