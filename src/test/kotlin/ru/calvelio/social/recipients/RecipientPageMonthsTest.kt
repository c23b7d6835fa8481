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
class RecipientPageMonthsTest {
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
    fun recipientPageMonthsTabsAndReportDialog() {
        rule.createProfile()
        val r = seed("Волкова Анна Павловна", 3_000_000L, reason = "Отпуск основного")
        rule.onNodeWithText(r.fio).performClick()
        rule.waitForText("Причина подмены: Отпуск основного")
        rule.onNodeWithText("ПМ: ", substring = true).assertExists()
        rule.onNodeWithText("Потолок выплат: ", substring = true).assertExists()
        val month = YearMonth.from(AppDate.today())
        rule.onNodeWithText("${AppDate.monthTitleCapitalized(month)} г.").assertExists()
        rule.onNodeWithText("Пока нет посещений за ${AppDate.monthTitle(month)}").assertExists()
        rule.onNodeWithContentDescription("Предыдущий месяц").performClick()
        val prev = month.minusMonths(1)
        rule.waitForText("${AppDate.monthTitleCapitalized(prev)} г.")
        rule.onNodeWithText("Пока нет посещений за ${AppDate.monthTitle(prev)}").assertExists()
        rule.onNodeWithContentDescription("Следующий месяц").performClick()
        rule.waitForText("${AppDate.monthTitleCapitalized(month)} г.")
        rule.onNodeWithText("Сводка").performClick()
        rule.waitForText("Пока нет услуг за ${AppDate.monthTitle(month)}")

        // The month's report: the period dialog opens on the shown month and leads to the reports.
        rule.onNodeWithContentDescription("Отчёт").performClick()
        rule.waitForText("Период отчёта")
        rule.onNodeWithText(AppDate.format(month.atDay(1))).assertExists()
        rule.onNodeWithText("Выбрать").performClick()
        rule.waitForText("Период: ${AppDate.monthTitleCapitalized(month)} г.")
    }
}
