/*
 * Walks one recipient's visits through the real screens: a visit started by picking a date,
 * services added with a live price preview, and the day page that totals entries, deletes them
 * after confirmation and drops empty visits. Each test builds the profile through the UI, then
 * adds the recipient and any entries straight through the repository, and checks outcomes by
 * taking the repository flows' current values once. wid and rid are set by openRecipient, so every
 * test must call it before reading them. The asserted amounts follow from the catalogue prices the
 * app saves on each entry.
 */
package ru.calvelio.social.visits

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ru.calvelio.social.AppRule
import ru.calvelio.social.FreshDbRule
import ru.calvelio.social.appContainer
import ru.calvelio.social.appRule
import ru.calvelio.social.createProfile
import ru.calvelio.social.typeInto
import ru.calvelio.social.util.AppDate
import ru.calvelio.social.waitForText

/** Visits through the screens: start by date, add services, a day's services. */
@RunWith(RobolectricTestRunner::class)
class VisitFlowTest {
    /**
     * Built once per test instance and reused below, so the chain and the rule getter share one
     * AppRule.
     */
    private val compose = appRule()
    /**
     * FreshDbRule is the outer rule, so the database is reset before the app rule starts.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(FreshDbRule()).around(compose)
    private val rule: AppRule get() = compose

    /**
     * A getter, so the repository is looked up on the app container at each use.
     */
    private val repo get() = appContainer().repository
    /**
     * Both ids are lateinit and stay unset until openRecipient runs.
     */
    private lateinit var wid: String
    private lateinit var rid: String

    /** Profile through the UI; the recipient (pension above the PM, so PAID) through the repository. */
    private fun openRecipient(setup: suspend () -> Unit = {}) {
        rule.createProfile()
        wid = appContainer().profiles.current()!!.workerId
        // The recipient's id is kept for the repository reads below.
        rid = runBlocking { repo.createRecipient(wid, "Петров Пётр Ильич", "ул. Ленина, 1", "5", "", 3_000_000, "").id }
        // setup runs after the recipient exists, so it can use rid and wid.
        runBlocking { setup() }
        // The test waits for the list to show the recipient before tapping it.
        rule.waitForText("Петров Пётр Ильич")
        rule.onNodeWithText("Петров Пётр Ильич").performClick()
        rule.waitForText("Добавить визит")
    }

    /** Answers the platform DatePickerDialog (android.app) the app opens. */
    private fun pickDate(date: LocalDate) {
        rule.waitForIdle()
        // The cast fails if the latest dialog is anything other than the date picker.
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The platform picker counts months from zero, so March (monthValue 3) is passed as 2.
        dialog.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        rule.waitForIdle()
    }

    /**
     * first() takes the flow's current list once; dates compare as strings such as "2025-03-10".
     */
    private fun visitDates() = runBlocking { repo.observeVisits(rid).first().map { it.serviceDate } }
    private fun entries() = runBlocking { repo.observeEntries(rid).first() }

    private fun startVisit(date: LocalDate) {
        rule.onNodeWithText("Добавить визит").performClick()
        pickDate(date)
        rule.waitForText("Добавление услуг")
        // The header shows the picked date in AppDate's format.
        rule.waitForText(AppDate.format(date))
    }

    @Test
    fun startVisit_datePickerCreatesVisitAndBackRemovesItEmpty() {
        openRecipient()
        startVisit(LocalDate.of(2025, 3, 10))
        // Picking a date alone creates the visit.
        assertEquals(listOf("2025-03-10"), visitDates())
        rule.waitForText("За этот день услуг пока нет")

        rule.onNodeWithContentDescription("Назад").performClick()
        rule.waitForText("Добавить визит")
        // Leaving a visit with no services deletes it; the deletion is not immediate, so the test
        // polls for up to 10 seconds.
        rule.waitUntil(10_000) { visitDates().isEmpty() }
    }

    @Test
    fun addServices_searchPreviewZeroQuantityAndSavedSnapshots() {
        openRecipient()
        startVisit(LocalDate.of(2025, 3, 10))

        // Social service with a daily norm of 1 (50 ₽, above the norm 70 ₽), found by search.
        rule.typeInto("Поиск услуги…", "давлен")
        // The search has taken effect once an unmatched service leaves the list.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Влажная уборка", substring = true).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Измерение артериального давления и температуры тела").performClick()
        rule.waitForText("Количество в день")
        // The default quantity of 1 stays within the daily norm.
        rule.waitForText("По нормативу: 1 · сверх: 0")

        // Zero: no preview and the add button is off.
        rule.typeInto("Количество в день", "0")
        // A quantity of zero removes the preview.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("По нормативу", substring = true).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Добавить").assertIsNotEnabled()

        rule.typeInto("Количество в день", "3")
        rule.waitForText("По нормативу: 1 · сверх: 2")
        // Worked example: 1 within the norm at 50 ₽ plus 2 above it at 70 ₽ gives 50 + 140 = 190
        // ₽, and a PAID recipient pays all of it.
        rule.waitForText("Начислено: 190,00 ₽")
        rule.waitForText("К оплате: 190,00 ₽")
        rule.waitForText("Внимание: часть услуги пойдёт сверх норматива")
        rule.onNodeWithText("Добавить").performClick()
        rule.waitForText("Услуга добавлена, отчет обновлен")

        // Prices are saved on the entry in cents (5000 is 50 ₽, 7000 is 70 ₽), and the norm period
        // is stored as text.
        val saved = entries().single()
        assertEquals(3, saved.quantity)
        assertEquals(5000L, saved.socialPriceCents)
        assertEquals(7000L, saved.abovePriceCents)
        assertEquals("DAY", saved.normPeriod)
        assertEquals(1, saved.normQty)
        assertEquals("2025-03-10", saved.serviceDate)

        // Additional metered service: all in the paid block, no norm, no warning.
        rule.onNodeWithContentDescription("Очистить").performClick()
        // After the search is cleared, the additional-services section is opened.
        rule.onNodeWithText("2 Доп. услуги").performClick()
        rule.onNodeWithText("Мытьё окон").performClick()
        rule.waitForText("Метраж в день")
        rule.typeInto("Метраж в день", "4")
        // Worked example: 4 metres at 9000 cents each gives 36000 cents, shown as 360,00 ₽.
        rule.waitForText("Начислено: 360,00 ₽")
        rule.waitForText("По нормативу: 0 · сверх: 0")
        assertEquals(0, rule.onAllNodesWithText("Внимание", substring = true).fetchSemanticsNodes().size)
        rule.onNodeWithText("Добавить").performClick()
        // The second entry is saved asynchronously, so the test polls for it.
        rule.waitUntil(20_000) { entries().size == 2 }

        // The entry is found by its catalogue id.
        val windows = entries().single { it.serviceId == "svc_d2" }
        assertEquals(9000L, windows.additionalPriceCents)
        assertNull(windows.normPeriod)
        // Both entries share the date, so they share one visit.
        assertEquals(1, visitDates().size)
    }

    @Test
    fun dayServices_totalsDeleteAfterConfirmationAndBackArrowRemovesEmptyVisit() {
        val today = AppDate.today()
        openRecipient {
            // The entries are added before the list is shown, so the summary row already counts
            // them.
            repo.addServiceEntry(recipientId = rid, workerId = wid, date = today, serviceId = "svc_03", quantity = 2)
            repo.addServiceEntry(recipientId = rid, workerId = wid, date = today, serviceId = "svc_d1", quantity = 1)
        }
        // Worked example: svc_d1 at 80 ₽ plus svc_03 with quantity 2 at 120 ₽ gives 200 ₽ across 2
        // services.
        rule.waitForText("Услуг: 2 · 200,00 ₽")
        rule.onNodeWithText(AppDate.format(today)).performClick()
        rule.waitForText("Услуги за ${AppDate.format(today)}")
        rule.waitForText("Начислено: 200,00 ₽")
        rule.waitForText("К оплате: 200,00 ₽")
        rule.waitForText("Дополнительные социальные услуги сверх норматива")
        // Sorted by the catalogue order: the additional service (sortOrder 1), then the social and the above-norm line.
        val deletes = rule.onAllNodesWithContentDescription("Удалить")
        // Two entries give three delete buttons because the svc_03 entry splits into a social line
        // and an above-norm line.
        assertEquals(3, deletes.fetchSemanticsNodes().size)

        // Index 0 is the additional service's line, which comes first in catalogue order.
        deletes[0].performClick()
        rule.waitForText("Удалить услугу?")
        rule.waitForText("Вынос мусора\n1 раз · 80,00 ₽")
        // Cancelling leaves both entries in place.
        rule.onNodeWithText("Отмена").performClick()
        rule.waitForIdle()
        assertEquals(2, entries().size)

        deletes[0].performClick()
        rule.onNodeWithText("Удалить").performClick()
        // With the 80 ₽ additional entry gone, the 120 ₽ of svc_03 remains.
        rule.waitForText("Начислено: 120,00 ₽")
        assertEquals(listOf("svc_03"), entries().map { it.serviceId })

        // Deleting the last service removes the day's visit.
        rule.onAllNodesWithContentDescription("Удалить")[0].performClick()
        // A delete on one line of the split entry removes the whole entry, which leaves the day
        // with no services.
        rule.onNodeWithText("Удалить").performClick()
        rule.waitForText("За этот день услуг нет")
        rule.waitUntil(10_000) { visitDates().isEmpty() }

        // An empty visit (as left by the date picker) goes when the screen is left by its back arrow.
        runBlocking { repo.ensureVisit(rid, wid, today) }
        // The back arrow has no label, so it is found by the backArrow matcher.
        rule.onNode(backArrow).performClick()
        rule.waitForText("Добавить визит")
        rule.waitUntil(10_000) { visitDates().isEmpty() }
    }

    /** The visit screen's back arrow carries no label: the only clickable node without text or description. */
    private val backArrow = hasClickAction() and SemanticsMatcher("no text, no description") {
        // The node's semantics must lack both the Text and the ContentDescription properties;
        // hasClickAction narrows the match to clickable nodes.
        SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
    }
}
