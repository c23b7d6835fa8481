/*
 * Checks the update and privacy pages reached from settings: the text they show, the view intents
 * their links start, copying the download link, and the dialog shown when no browser can take a
 * link. Like SettingsScreenTest it starts from the database FreshDbRule prepares and uses
 * openSettings, tapRow and awaitMessage, but it registers no idling resource.
 */
package ru.calvelio.social.settings

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.calvelio.social.MainActivity
import ru.calvelio.social.FreshDbRule
import ru.calvelio.social.waitForText

@RunWith(RobolectricTestRunner::class)
class UpdatesAndLegalTest {
    /**
     * Order 0 sets up the database before the activity rule starts MainActivity.
     */
    @get:Rule(order = 0) val freshDb = FreshDbRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Test
    fun updatesPageShowsVersionAndStartsDownloadLink() {
        rule.openSettings()
        rule.tapRow("Обновить приложение")
        rule.waitForText("Установленная версия: 0.9.0")
        // The download link carries the installed version name and version code as query
        // parameters.
        val page = "https://apk-downloads.example/social-apk?version=0.9.0&code=34"
        val app = shadowOf(rule.activity.application)

        rule.tapRow("Открыть страницу загрузки")
        // Tapping the row must start an intent with exactly this link.
        assertEquals(page, app.nextStartedActivity.dataString)
        rule.tapRow("Как установить обновление")
        rule.onNodeWithText("Открыть сайт").performClick()
        assertEquals(Intent.ACTION_VIEW, app.nextStartedActivity.action)

        // The copy is confirmed by a snackbar, so the clock is stepped by hand until it appears.
        rule.awaitMessage("Ссылка скопирована") { rule.tapRow("Скопировать ссылку") }
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(page, clipboard.primaryClip!!.getItemAt(0).text)

        // A page that cannot be opened offers to copy the link.
        app.checkActivities(true)
        // Once unresolved intents throw, the screen shows a dialog instead, and it is closed
        // before the next tap.
        rule.tapRow("Открыть страницу загрузки")
        rule.waitForText("Не удалось открыть сайт")
        rule.onNodeWithText("Закрыть").performClick()

        // The updates page also leads to the developer contacts.
        rule.tapRow("Контакты разработчика")
        rule.waitForText("Связаться с разработчиком")
    }

    @Test
    fun privacyPageShowsPolicyAndStartsBrowserLink() {
        rule.openSettings()
        rule.tapRow("Мои данные")
        // The policy is read from the app's assets and matched whole, so the screen must show the
        // file verbatim as one text node.
        val policy = context.assets.open("legal/privacy.txt").bufferedReader().readText()
        rule.onNodeWithText(policy).assertExists()

        rule.tapRow("Открыть в браузере")
        val started = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://privacy.example/social/privacy", started.dataString)

        // The deletion-request row opens the same contact page as settings.
        rule.tapRow("Контакты для запроса удаления данных")
        rule.waitForText("Связаться с разработчиком")
    }
}
