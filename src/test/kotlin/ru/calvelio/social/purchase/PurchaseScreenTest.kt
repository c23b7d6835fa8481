/*
 * Drives the purchase screen through the running app under Robolectric. Shadow calls capture the
 * links it opens. The first rule gives a fresh database before the second one starts the app, so
 * credits and licence rows seeded through appContainer are in place when screens load. The helpers
 * navigate from settings, scroll the one scrollable list, and pop the next started activity. That
 * last helper lets each click be matched with exactly one URL, in the order of the clicks.
 */
package ru.calvelio.social.purchase

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.calvelio.social.AppRule
import ru.calvelio.social.BuildConfig
import ru.calvelio.social.FreshDbRule
import ru.calvelio.social.appContainer
import ru.calvelio.social.appRule
import ru.calvelio.social.createProfile
import ru.calvelio.social.data.db.entity.LicenseActivationEntity
import ru.calvelio.social.data.license.LicenseError
import ru.calvelio.social.data.security.DeviceCode
import ru.calvelio.social.typeInto
import ru.calvelio.social.ui.screens.KEY_LAST_ORDER
import ru.calvelio.social.ui.screens.activationMessage
import ru.calvelio.social.ui.screens.purchasePrefs
import ru.calvelio.social.waitForText

/** The purchase screen, the activation dialog, the licence link and the stored-licence warning. */
@RunWith(RobolectricTestRunner::class)
class PurchaseScreenTest {
    @get:Rule(order = 0) val fresh = FreshDbRule()
    @get:Rule(order = 1) val rule = appRule()

    /**
     * Read on each use, so it is the application of the running test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Opens the purchase screen through settings; the test treats "Ввести код" appearing as the
     * screen having loaded.
     */
    private fun AppRule.openPurchaseFromSettings() {
        onNodeWithContentDescription("Настройки").performClick()
        waitForText("Купить отчёты")
        onNodeWithText("Купить отчёты").performClick()
        waitForText("Ввести код")
    }

    private fun AppRule.scrollTo(text: String) {
        // onNode expects exactly one scrollable node; it scrolls until a node containing the text
        // is composed, so lower items can then be found and clicked.
        onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true))
    }

    /**
     * Takes the next started activity and checks it is a VIEW intent. It returns the URL, or null
     * when nothing was started.
     */
    private fun startedUrl(): String? = shadowOf(app).nextStartedActivity
        ?.also { assertEquals(Intent.ACTION_VIEW, it.action) }?.dataString

    /** Settings → purchase: price, balance, pack, pay/store/support links, device code, privacy note, failed link. */
    @Test fun purchaseScreenFromSettingsOpensLinksAndCopiesDeviceCode() {
        // Credits are added before the profile exists, so the screen shows 2 on first load.
        runBlocking { appContainer().reports.addCredits(2) }
        rule.createProfile()
        rule.openPurchaseFromSettings()
        rule.waitForText("Доступно отчётов: 2")
        rule.onNodeWithText("199 ₽ за отчёт").assertExists()
        rule.onNodeWithText("Отчётов: 1 · 199 ₽").assertExists()
        // Drains activities started earlier, so each startedUrl below reads only the click just
        // made.
        while (shadowOf(app).nextStartedActivity != null) Unit

        rule.onNodeWithText("Оплатить · 199 ₽").performClick()
        val hash = appContainer().licenses.deviceHash()
        // The order token is read after the pay click, which stores it under KEY_LAST_ORDER; the
        // same token must then reappear in the orders link.
        val token = purchasePrefs(app).getString(KEY_LAST_ORDER, null)
        // The pay URL carries the device hash, pack 1 and the stored order token.
        assertEquals("https://payments.example/pay?device=$hash&pack=1&order=$token", startedUrl())
        rule.onNodeWithText("Магазин").performClick()
        assertEquals(BuildConfig.SOCIAL_PAY_BASE, startedUrl())

        rule.scrollTo("Заказы")
        rule.onNodeWithText("Приложение не передаёт данные", substring = true).assertExists()
        rule.onNodeWithText("Оферта").performClick()
        assertEquals("https://portal.example/offer", startedUrl())
        rule.onNodeWithText("Реквизиты").performClick()
        assertEquals("https://portal.example/requisites", startedUrl())
        rule.onNodeWithText("Заказы").performClick()
        assertEquals("https://portal.example/pay/order?order=$token", startedUrl())

        // The device code is shown in groups of four and copied raw, with a snackbar.
        val code = appContainer().licenses.deviceCode()
        rule.scrollTo(DeviceCode.format(code))
        rule.onNodeWithText(DeviceCode.format(code)).assertExists()
        rule.onNodeWithContentDescription("Скопировать код устройства").performClick()
        rule.waitForText("Код устройства скопирован")
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals(code, clip.getItemAt(0).text.toString())

        // No app takes the link: the screen says so and nothing is started.
        shadowOf(app).checkActivities(true)
        try {
            rule.onNodeWithText("Оферта").performClick()
            rule.waitForText("Не удалось открыть ссылку")
            assertNull(shadowOf(app).nextStartedActivity)
        } finally {
            // ActivityScenario needs unchecked starts to close the activity.
            shadowOf(app).checkActivities(false)
        }
    }

    /** Ввести код: a blank field can't be sent, a made-up code is refused with the app's message. */
    @Test fun madeUpAndEmptyCodesAreRefused() {
        // Three credits let the test show the balance is untouched after the refusal.
        runBlocking { appContainer().reports.addCredits(3) }
        rule.createProfile()
        rule.openPurchaseFromSettings()
        rule.onNodeWithText("Ввести код").performClick()
        rule.waitForText("Код активации")
        rule.onNodeWithText("Активировать").assertIsNotEnabled()
        // A field of blanks still leaves the button disabled, so enabling depends on more than the
        // field being non-empty.
        rule.typeInto("Код", "   ")
        rule.onNodeWithText("Активировать").assertIsNotEnabled()
        rule.typeInto("Код", "ABCD.eyJxdHkiOjV9.c2ln")
        rule.onNodeWithText("Активировать").performClick()
        // The shown text comes from activationMessage, so the test follows the app's wording for
        // FORMAT.
        rule.waitForText(activationMessage(LicenseError.FORMAT))
        runBlocking {
            assertEquals(3, appContainer().reports.credits())
            assertTrue(appContainer().licenses.activatedLids().isEmpty())
        }
        // Cancel returns to the purchase screen, whose balance still reads 3.
        rule.onNodeWithText("Отмена").performClick()
        rule.waitForText("Доступно отчётов: 3")
    }

    /** An activation link delivered to the running app is not recognised (hidden host): nothing opens. */
    @Test fun activationLinkLeavesAppAsItWas() {
        rule.createProfile()
        rule.waitForText("Список получателей")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("${BuildConfig.SOCIAL_PAY_BASE}/activate#code=ABCD.eyJ9.c2ln"))
        // Keeps the launch intent so the finally block can put it back.
        var launch: Intent? = null
        rule.activityRule.scenario.onActivity {
            launch = it.intent
            // Delivers the link through onNewIntent, as a link reaches an app that is already
            // running.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, link)
        }
        try {
            rule.waitForIdle()
            // The link must not queue a code, open the dialog, leave the list or add credits.
            assertNull(appContainer().pendingLicenseCode.value)
            rule.onNodeWithText("Код активации").assertDoesNotExist()
            rule.onNodeWithText("Список получателей").assertExists()
            runBlocking { assertEquals(0, appContainer().reports.credits()) }
        } finally {
            // ActivityScenario finds its activity by the launch intent, which onNewIntent replaced.
            rule.activityRule.scenario.onActivity { it.intent = launch }
        }
    }

    /** A stored activation that no longer verifies gives «Лицензия неактивна» on entering the graph. */
    @Test fun storedLicenceThatNoLongerVerifiesShowsWarning() {
        runBlocking {
            // The activation row is stored before the profile exists, so the check on entering the
            // graph finds it.
            appContainer().database.licenseDao().insert(
                LicenseActivationEntity("lid-old", "ABCD.eyJ9.c2ln", 5, "00", System.currentTimeMillis())
            )
        }
        rule.createProfile()
        rule.waitForText("Лицензия неактивна")
        rule.onNodeWithText("Понятно").performClick()
        // Waits up to 5 seconds for the dialog to leave the semantics tree before checking the
        // list below it.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Лицензия неактивна").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Список получателей").assertExists()
    }
}
