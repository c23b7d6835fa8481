/*
 * Drives the organisation settings screen under Robolectric. The database is reset first, and only
 * then does the compose rule start MainActivity. One test types the organisation fields and saves
 * them; the PM text is parsed into cents and then shown again in the app's format. The other test
 * feeds a social-settings.json through the document picker. A file with known fields gets a
 * preview and is applied. A file with only unknown fields is refused, and the stored settings stay
 * as they were.
 */
package ru.calvelio.social.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.calvelio.social.MainActivity
import ru.calvelio.social.FreshDbRule
import ru.calvelio.social.appContainer
import ru.calvelio.social.typeInto
import ru.calvelio.social.waitForText

@RunWith(RobolectricTestRunner::class)
class OrganizationScreenTest {
    /**
     * The order values make the fresh database exist before the activity that reads it is started.
     */
    @get:Rule(order = 0) val freshDb = FreshDbRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    private fun openOrg() {
        rule.openSettings()
        rule.tapRow("Организация и документы")
        rule.waitForText("ПМ, от которого")
    }

    /**
     * Reads the stored settings row; the !! expects the row to exist after seeding.
     */
    private fun settings() = runBlocking { appContainer().repository.getSettings() }!!

    @Test
    fun organisationSavedWithParsedPm() {
        openOrg()
        rule.typeInto("Территория", "Симферополь")
        rule.typeInto("Отделение", "Отделение №2")
        rule.typeInto("Заведующий отделением (Фамилия И.О.)", "Сидорова А.Б.")
        // The surrounding spaces and the comma decimal are accepted: 15000,5 roubles becomes
        // 1_500_050 cents.
        rule.typeInto("ПМ, от которого рассчитываются Расходы (руб.)", " 15000,5 ")
        rule.awaitMessage("Организация и УПМ сохранены") { rule.tapRow("Сохранить организацию") }
        val saved = settings()
        assertEquals("Симферополь", saved.territory)
        assertEquals("Отделение №2", saved.department)
        assertEquals("Сидорова А.Б.", saved.managerName)
        assertEquals(1_500_050L, saved.pmCents)
        // The field shows the saved amount in the app's format.
        rule.onNodeWithText("15000,50").assertExists()
    }

    @Test
    fun settingsImportedFromJsonAndFileWithoutKnownFieldsRefused() {
        openOrg()
        val file = File(context.cacheDir, "social-settings.json")
        file.writeText(
            """{"territory":"Ялта","department":"Отделение №5","pmRub":15450.55,"workerFio":"Другая Мария Ивановна"}""",
        )
        rule.tapRow("Выбрать файл social-settings.json")
        rule.answerPicker(Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(file))
        rule.waitForText("Будет применено:")
        rule.onNodeWithText("Территория: Ялта").assertExists()
        rule.onNodeWithText("Прожиточный минимум: 15450,55").assertExists()
        // The worker name in the file differs from the profile's, so a warning is shown; the test
        // does not check that name among the saved settings.
        rule.onNodeWithText("В файле ФИО соцработника «Другая Мария Ивановна»", substring = true).assertExists()
        rule.awaitMessage("Данные из файла применены") { rule.onNodeWithText("Применить").performClick() }
        val saved = settings()
        assertEquals("Ялта", saved.territory)
        assertEquals("Отделение №5", saved.department)
        // A pmRub of 15450.55 is stored as 1_545_055 cents.
        assertEquals(1_545_055L, saved.pmCents)

        // workerFio and orgName are the only fields in this file, and the import refuses it as
        // having no known fields.
        file.writeText("""{"workerFio":"Иванова Анна Петровна","orgName":"ГБУ"}""")
        rule.tapRow("Выбрать файл social-settings.json")
        rule.awaitMessage("В файле нет известных полей для заполнения") {
            rule.answerPicker(Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(file))
        }
        // The refused import leaves the territory from the previous import unchanged.
        assertEquals("Ялта", settings().territory)
    }
}
