/*
 * Drives the reports screen through the UI under Robolectric, from the recipient list down to
 * generating, previewing, saving and sharing the workbook. FreshDbRule is the outer link of the
 * rule chain, so the database is reset before the app rule starts the activity. openReports() and
 * generate() press buttons by their visible text. save() answers the create-document request
 * itself, through Robolectric shadows. Credits and service entries are set up directly through
 * appContainer(), and the results are checked both on screen and in the reports service.
 */
package ru.calvelio.social.reports

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.calvelio.social.appContainer
import ru.calvelio.social.appRule
import ru.calvelio.social.FreshDbRule
import ru.calvelio.social.createProfile
import ru.calvelio.social.domain.model.ReportPeriod
import ru.calvelio.social.ui.xlsx.outputDir
import ru.calvelio.social.waitForText

@RunWith(RobolectricTestRunner::class)
class ReportsScreenTest {
    private val rule = appRule()
    /**
     * The order matters: a fresh database must exist before the activity opens and reads it.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(FreshDbRule()).around(rule)

    /**
     * The tests put service entries at this period's start, so the period chosen in the dialog has
     * to cover that date.
     */
    private val period = ReportPeriod.current()

    /** From the list: «Сформировать отчёт» → the period dialog → the reports screen. */
    private fun openReports() {
        rule.onNodeWithText("Сформировать отчёт").performClick()
        rule.waitForText("Период отчёта")
        rule.onNodeWithText("Выбрать").performClick()
        rule.waitForText("Сформировать документы")
    }

    private fun generate() {
        rule.onNodeWithText("Сформировать документы").performClick()
    }

    private fun back() = rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /** A new user has no credits: the paywall opens and «Купить» leads to the purchase screen.
     *  With a credit but no services in the period: «Нет данных для формирования», nothing spent. */
    @Test
    fun generateGate() {
        rule.createProfile()
        openReports()
        rule.waitForText("Доступно отчётов: 0")
        generate()
        rule.waitForText("Нужен отчёт")
        rule.onNodeWithText("Купить").performClick()
        // The purchase screen's title (exact: the paywall's text also names «Купить отчёты»).
        rule.waitUntil(20_000) { rule.onAllNodesWithText("Купить отчёты").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Нужен отчёт").assertDoesNotExist()
        rule.waitForText("199 ₽ за отчёт")
        rule.onNodeWithText("Доступно отчётов: 0").assertExists()

        // The purchase screen's back arrow returns to the reports.
        rule.onNodeWithContentDescription("Назад").performClick()
        rule.waitForText("Сформировать документы")
        // The credit is added behind the UI's back, and the counter on screen is expected to pick
        // up the change.
        runBlocking { appContainer().reports.addCredits(1) }
        rule.waitForText("Доступно отчётов: 1")
        generate()
        // Without service entries, generating does nothing: no credit is spent and no period is
        // saved, as the asserts below confirm.
        rule.waitForText("Нет данных для формирования")
        runBlocking {
            assertEquals(1, appContainer().reports.credits())
            assertNull(appContainer().reports.periodOf(period))
        }
    }

    /** With one credit and two recipients served: generate (credit spent, v1), open the preview
     *  (one tab per sheet), save through create-document (file left in target/report-test),
     *  regenerate for free in the window (v2), a failing save, regenerate (v3) and share. */
    @Test
    fun generatePreviewSaveShare() {
        rule.createProfile()
        val workerId = appContainer().profiles.current()!!.workerId
        runBlocking {
            addTwoRecipients(workerId, period.start)
            appContainer().reports.addCredits(1)
        }
        openReports()
        rule.waitForText("Доступно отчётов: 1")
        generate()
        rule.waitForText("Документы готовы")
        rule.waitForText("Доступно отчётов: 0")
        val activity = rule.activity
        // One workbook is expected for the period, and its file name is shown in the result
        // dialog.
        val files = outputDir(activity).listFiles()!!.filter { it.name.endsWith(".xlsx") }
        assertEquals(1, files.size)
        val workbook = files[0]
        rule.waitForText(workbook.name)
        runBlocking { assertEquals(1, appContainer().reports.periodOf(period)!!.version) }

        rule.onNodeWithText("Открыть").performClick()
        rule.waitForText("Петров")
        rule.onNodeWithText("отчет").assertExists()
        rule.onNodeWithText("Сидорова").assertExists()
        back()
        rule.waitForText("Документы готовы")

        // Any file left from an earlier run is deleted, so the size and byte checks only see what
        // this save wrote; the path is relative to the working directory.
        val target = File("target/report-test/${workbook.name}").apply { parentFile!!.mkdirs(); delete() }
        save(Uri.fromFile(target), FileOutputStream(target))
        rule.waitForText("Файл сохранён")
        assertTrue(target.length() > 0)
        // The saved copy must match the generated workbook byte for byte.
        assertEquals(workbook.readBytes().toList(), target.readBytes().toList())

        generate()
        // The second generation inside the window is free and its file name carries the _v2
        // suffix.
        rule.waitForText("_v2.xlsx")
        runBlocking {
            assertEquals(0, appContainer().reports.credits())
            assertEquals(2, appContainer().reports.periodOf(period)!!.version)
        }
        // An output stream whose write always throws IOException makes the save fail, and the
        // screen must show its error message.
        save(Uri.parse("content://nowhere/failing.xlsx"), object : OutputStream() {
            override fun write(b: Int) = throw IOException("disk full")
        })
        rule.waitForText("Не удалось сохранить файл")

        generate()
        rule.waitForText("_v3.xlsx")
        rule.onNodeWithText("Поделиться").performClick()
        rule.waitForIdle()
        // The share action must start a chooser that wraps an ACTION_SEND intent.
        val chooser = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION")
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("ru.calvelio.social.fileprovider", stream.authority)
        assertTrue(stream.path!!.endsWith("_v3.xlsx"))
        // Without the read-URI grant flag, the receiving app could not open the FileProvider URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    /** «Сохранить» in the result dialog; the create-document request is answered with [uri]. */
    private fun save(uri: Uri, stream: OutputStream) {
        // The output stream is registered on the shadow content resolver before the click, so the
        // screen's write for this uri goes to the given stream.
        val activity = rule.activity
        shadowOf(activity.contentResolver).registerOutputStream(uri, stream)
        rule.onNodeWithText("Сохранить").performClick()
        rule.waitForIdle()
        // The started create-document request is taken and answered with RESULT_OK and the uri, in
        // place of a real document picker.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }
}
