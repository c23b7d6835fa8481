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
class RecipientEditTest {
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
    fun editRecipientFromTheCardMenu() {
        rule.createProfile()
        val r = seed("Кузнецов Пётр Ильич", 3_000_000L, reason = "Больничный")
        rule.onNodeWithText("Платный").assertExists()
        openMenu()
        rule.onNodeWithText("Редактировать").performClick()
        rule.waitForText("Редактирование")
        // The stored values are loaded, the substitute switch included.
        rule.waitForText("Больничный")
        rule.onNodeWithText("ул. Мира, 3").assertExists()
        rule.onNodeWithText("30000,00").assertExists()
        rule.typeInto("Адрес *", "пр. Победы, 10")
        rule.typeInto("Пенсия (₽/мес) *", "15000")
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("Сохранить").performClick()

        rule.waitForText("пр. Победы, 10, кв. 12")
        rule.onNodeWithText("Бесплатный").assertExists()
        rule.onNodeWithText("Подработка").assertDoesNotExist()
        runBlocking {
            val saved = repo.getRecipient(r.id)!!
            assertEquals(1_500_000L, saved.pensionCents)
            assertEquals("FREE", saved.serviceType)
            assertEquals(r.externalId, saved.externalId)
            assertFalse(repo.isRecipientSubstitute(r.id, workerId()))
        }
    }
}
