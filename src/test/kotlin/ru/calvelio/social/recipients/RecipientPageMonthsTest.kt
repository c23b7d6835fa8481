/*
 * Goes through the month view of a recipient page. It checks the header, steps back and forward
 * one month with the arrows, and opens the summary tab. The report dialog opens on the month shown
 * and leads to the reports screen for that period. Titles come from AppDate, so the expected text
 * follows the app's own month names.
 */
package ru.calvelio.social.recipients

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.time.YearMonth
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.calvelio.social.FreshDbRule
import ru.calvelio.social.appRule
import ru.calvelio.social.createProfile
import ru.calvelio.social.util.AppDate
import ru.calvelio.social.waitForText

/** One recipient job through the app, in its own class so each gets a fresh activity and database. */
@RunWith(RobolectricTestRunner::class)
class RecipientPageMonthsTest {
    @get:Rule(order = 0) val fresh = FreshDbRule()
    @get:Rule(order = 1) val rule = appRule()

    @Test
    fun recipientPageMonthsTabsAndReportDialog() {
        rule.createProfile()
        // Passing a reason makes the recipient a substitute, so the page shows the reason line.
        val r = rule.seedRecipient("Волкова Анна Павловна", 3_000_000L, reason = "Отпуск основного")
        rule.onNodeWithText(r.fio).performClick()
        rule.waitForText("Причина подмены: Отпуск основного")
        // Only the ПМ and payment-cap labels are checked, with substring matches, not their
        // amounts.
        rule.onNodeWithText("ПМ: ", substring = true).assertExists()
        rule.onNodeWithText("Потолок выплат: ", substring = true).assertExists()
        // The page opens on the current month from AppDate.today.
        val month = YearMonth.from(AppDate.today())
        // The header is the capitalised month title followed by " г.".
        rule.onNodeWithText("${AppDate.monthTitleCapitalized(month)} г.").assertExists()
        rule.onNodeWithText("Пока нет посещений за ${AppDate.monthTitle(month)}").assertExists()
        rule.onNodeWithContentDescription("Предыдущий месяц").performClick()
        val prev = month.minusMonths(1)
        rule.waitForText("${AppDate.monthTitleCapitalized(prev)} г.")
        rule.onNodeWithText("Пока нет посещений за ${AppDate.monthTitle(prev)}").assertExists()
        // Goes forward again, so the summary and report below use the current month.
        rule.onNodeWithContentDescription("Следующий месяц").performClick()
        rule.waitForText("${AppDate.monthTitleCapitalized(month)} г.")
        rule.onNodeWithText("Сводка").performClick()
        rule.waitForText("Пока нет услуг за ${AppDate.monthTitle(month)}")

        // The month's report: the period dialog opens on the shown month and leads to the reports.
        rule.onNodeWithContentDescription("Отчёт").performClick()
        rule.waitForText("Период отчёта")
        // The period starts on the first day of the shown month, in AppDate's date format.
        rule.onNodeWithText(AppDate.format(month.atDay(1))).assertExists()
        rule.onNodeWithText("Выбрать").performClick()
        // Choosing the period opens the reports screen with that month as its title.
        rule.waitForText("Период: ${AppDate.monthTitleCapitalized(month)} г.")
    }
}
