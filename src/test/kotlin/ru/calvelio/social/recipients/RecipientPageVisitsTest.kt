package ru.calvelio.social.recipients

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.time.YearMonth
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ru.calvelio.social.AppRule
import ru.calvelio.social.FreshDbRule
import ru.calvelio.social.MainActivity
import ru.calvelio.social.appContainer
import ru.calvelio.social.createProfile
import ru.calvelio.social.data.db.entity.RecipientEntity
import ru.calvelio.social.typeInto
import ru.calvelio.social.util.AppDate
import ru.calvelio.social.waitForText

/** One recipient job through the app, in its own class so each gets a fresh activity and database. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class RecipientPageVisitsTest {
    // Effects run on the main thread by the test clock (as AndroidUiDispatcher does in the app), so
    // navigation after a Room call is not called from Room's thread.
    private val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())
    @get:Rule val chain: RuleChain = RuleChain.outerRule(FreshDbRule()).around(compose)
    private val rule: AppRule get() = compose

    private val repo get() = appContainer().repository
    private fun workerId() = appContainer().profiles.current()!!.workerId

    /** A recipient made through the repository, then the list is waited for. */
    private fun seed(fio: String, pensionCents: Long, reason: String? = null): RecipientEntity = runBlocking {
        val r = repo.createRecipient(workerId(), fio, "ул. Мира, 3", "12", "+7 900 000-00-00", pensionCents, "")
        if (reason != null) repo.setRecipientSubstitute(r.id, workerId(), true, reason)
        r
    }.also { rule.waitForText(fio) }

    private fun openMenu() = rule.onNodeWithContentDescription("Действия").performClick()

    @Test
    fun recipientPageVisitsLinesAndAddService() {
        rule.createProfile()
        val r = seed("Белова Вера Олеговна", 0L)
        val today = AppDate.today()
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
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText("Посещений: 1")
        rule.onNodeWithText("Сводка").performClick()
        rule.waitForText(serviceName)
        rule.onNodeWithContentDescription("Удалить").performClick()
        rule.waitForText("Удалить услугу?")
        rule.onNodeWithText("Удалить").performClick()
        rule.waitForText("Пока нет услуг за")

        // Adding a service: the date picker, then the add-visit screen for that date.
        rule.onNodeWithText("Посещения").performClick()
        rule.onNodeWithText("Добавить визит").performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        rule.waitForText("Добавление услуг")
    }
}
