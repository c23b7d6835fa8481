/*
 * Drives the settings screen of MainActivity under Robolectric and checks each action's effect
 * outside the UI: the stored theme and system-bar look, the worker and local profile, the
 * clipboard, report credits, a written backup file, started intents and process shutdown. Every
 * test starts from the database FreshDbRule prepares and reaches the screen through openSettings,
 * then uses tapRow, so the row titles here must match the screen's text exactly. Document pickers
 * are answered with answerPicker, and snackbars are caught with awaitMessage, which steps the
 * Compose clock by hand because auto-advance skips past them.
 */
package ru.calvelio.social.settings

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Process
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.WindowCompat
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.IdlingRegistry
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import ru.calvelio.social.DialogLayout
import ru.calvelio.social.MainActivity
import ru.calvelio.social.FreshDbRule
import ru.calvelio.social.appContainer
import ru.calvelio.social.data.profile.LocalProfile
import ru.calvelio.social.data.security.DataTransfer
import ru.calvelio.social.data.security.DeviceCode
import ru.calvelio.social.data.settings.ThemeMode
import ru.calvelio.social.data.settings.UiPrefs
import ru.calvelio.social.typeInto
import ru.calvelio.social.waitForText

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    /**
     * Order 0 makes this the outer rule, so the database is set up before the compose rule
     * launches MainActivity.
     */
    @get:Rule(order = 0) val freshDb = FreshDbRule()
    /**
     * DialogLayout is registered with Espresso's IdlingRegistry when the test instance is built,
     * before the activity starts, so Espresso-synchronised waits also hold until it reports idle.
     */
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
        .also { IdlingRegistry.getInstance().register(DialogLayout) }

    /**
     * A getter, so the application context is fetched again on each use.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * True when the status bar is set up for a light background; the light theme gives true and
     * the dark theme gives false.
     */
    private fun lightBars(): Boolean =
        WindowCompat.getInsetsController(rule.activity.window, rule.activity.window.decorView).isAppearanceLightStatusBars

    /**
     * Reads the first item of the primary clip, or null when nothing has been copied.
     */
    private fun clipboardText(): String? =
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

    @Test
    fun themeSwitchedToDarkAndBackIsKeptAndApplied() {
        rule.openSettings()
        // The theme is expected to start light, so the bars are light before any change.
        assertTrue(lightBars())
        rule.tapRow("Тема оформления")
        rule.onNodeWithText("Тёмная").performClick()
        // Lets the click's recomposition and preference write settle before UiPrefs is read.
        rule.waitForIdle()
        // Kept in UiPrefs, applied at once (system bars follow the dark theme), shown in the row.
        assertEquals(ThemeMode.DARK, UiPrefs(context).themeMode())
        assertFalse(lightBars())
        rule.onNodeWithText("Тёмная").assertExists()

        // Switching back proves the change is not one-way and that the bars flip again.
        rule.tapRow("Тема оформления")
        rule.onNodeWithText("Светлая").performClick()
        rule.waitForIdle()
        assertEquals(ThemeMode.LIGHT, UiPrefs(context).themeMode())
        assertTrue(lightBars())
    }

    @Test
    fun nameChangeRefusesOneWordAndReachesWorkerAndProfile() {
        rule.openSettings()
        // The id is read before editing, so the later repository lookup targets the same worker.
        val workerId = appContainer().profiles.current()!!.workerId
        rule.onNodeWithText("Изменить").performClick()
        rule.typeInto("ФИО", "Петров")
        rule.onNodeWithText("Сохранить").performClick()
        // A single word is refused with this message and nothing is saved.
        rule.waitForText("Укажите фамилию и имя")
        // The extra spaces are expected to collapse: "  Петров   Пётр Ильич " is saved as three
        // words with single spaces.
        rule.typeInto("ФИО", "  Петров   Пётр Ильич ")
        rule.onNodeWithText("Сохранить").performClick()
        // The dialog counts as closed once its field label is gone; up to 20 seconds are allowed.
        rule.waitUntil(20_000) { rule.onAllNodesWithText("ФИО соцработника").fetchSemanticsNodes().isEmpty() }
        // Saved to the worker and the local profile, and the screen shows it.
        assertEquals(LocalProfile(workerId, "Петров Пётр Ильич"), appContainer().profiles.current())
        // getWorker is a suspend call, so it is run blocking here.
        assertEquals("Петров Пётр Ильич", runBlocking { appContainer().repository.getWorker(workerId) }!!.fio)
        rule.onNodeWithText("Петров Пётр Ильич").assertExists()
        rule.tapRow("Организация и документы")
        // The organisation page prints the same name in its report wording.
        rule.waitForText("ФИО соцработника (печатается в отчёте): Петров Пётр Ильич")
    }

    @Test
    fun deviceCodeShownGroupedAndCopied() {
        rule.openSettings()
        // The raw code is taken before any UI action so that both the display and the clipboard
        // can be checked against it.
        val code = appContainer().licenses.deviceCode()
        rule.tapRow("Код устройства")
        // The screen shows the grouped form from DeviceCode.format, while the ungrouped code is
        // what lands on the clipboard.
        rule.onNodeWithText(DeviceCode.format(code)).assertExists()
        rule.awaitMessage("Код устройства скопирован") { rule.onNodeWithContentDescription("Скопировать код устройства").performClick() }
        assertEquals(code, clipboardText())
    }

    @Test
    fun creditsShownAndReset() {
        // Credits are added before the screen opens, so the row title already reads 2.
        runBlocking { appContainer().reports.addCredits(2) }
        rule.openSettings()
        rule.tapRow("Доступно отчётов: 2")
        rule.waitForText("Один отчёт — это акты")
        rule.onNodeWithText("Понятно").performClick()

        rule.tapRow("Сбросить кредиты и периоды")
        rule.awaitMessage("Кредиты и периоды сброшены") { rule.onNodeWithText("Сбросить").performClick() }
        // performScrollToNode fails if no row reads 0, so this checks that the UI itself updated
        // after the reset.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Доступно отчётов: 0"))
        assertEquals(0, runBlocking { appContainer().reports.credits() })
    }

    @Test
    fun backupExportedAndItsRestoreRefused() {
        rule.openSettings()
        // The copy goes to the cache directory, and the picker is answered with this file's URI.
        val copy = File(context.cacheDir, "copy.db")
        rule.tapRow("Резервные копии")
        rule.onNodeWithText("Сохранить копию").performClick()
        // The copy is written on Dispatchers.IO; its snackbar is not seen under the test clock.
        rule.answerPicker(Intent.ACTION_CREATE_DOCUMENT, Uri.fromFile(copy))
        // The test waits until the file has content, because the write finishes off the main
        // thread.
        rule.waitUntil(20_000) { copy.length() > 0 }
        // The stand-in's database is plain SQLite: the copy opens and holds the worker.
        SQLiteDatabase.openDatabase(copy.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT fio FROM workers", null).use { assertTrue(it.moveToFirst()); assertEquals("Иванова Анна Петровна", it.getString(0)) }
        }

        rule.tapRow("Резервные копии")
        rule.onNodeWithText("Восстановить из копии").performClick()
        // The plain copy is rejected on restore because it is not encrypted.
        rule.awaitMessage("Ошибка импорта: Файл не зашифрован") {
            rule.answerPicker(Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(copy))
        }
        // After the refusal, nothing is left queued for restore.
        assertFalse(DataTransfer.hasPendingRestore(context))
    }

    @Test
    fun contactDeveloperStartsVkAndMailAndCopiesAddress() {
        rule.openSettings()
        rule.tapRow("Контакты разработчика")
        rule.onNodeWithText("Открыть VK (сообщение)").performClick()
        // The shadow application records started activities, and nextStartedActivity hands them
        // out in start order, one per call.
        val app = shadowOf(rule.activity.application)
        val vk = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, vk.action)
        assertEquals("https://vk.me/example_developer", vk.dataString)

        rule.onNodeWithText("Написать на developer@mail.example").performClick()
        val mail = app.nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:developer@mail.example", mail.dataString)
        // The mail body carries the app version.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("версия 0.9.0"))

        // With no mail app the address is copied instead.
        app.checkActivities(true)
        rule.onNodeWithText("Написать на developer@mail.example").performClick()
        assertEquals("developer@mail.example", clipboardText())
    }

    @Test
    fun wipeAllDataClosesTheApp() {
        rule.openSettings()
        // The database file is located before the wipe, so its removal can be checked afterwards.
        val db = DataTransfer.databaseFile(context)
        assertTrue(db.exists())
        rule.tapRow("Удалить все данные")
        rule.onNodeWithText("Удалить").performClick()
        rule.waitForIdle()
        // The wipe is expected to finish the activity and kill the process; ShadowProcess only
        // records the kill, so the test keeps running.
        assertTrue(rule.activity.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        // Both the database file and the current profile must be gone.
        assertFalse(db.exists())
        assertNull(appContainer().profiles.current())
    }
}
