/*
 * Drives MainActivity as a new user would, through Compose semantics. FreshDbRule is the outer
 * rule, so the database is wiped only after the activity rule has closed the activity, and every
 * test starts from a fresh install with seeding, the profile screen and then the recipient list.
 */
package ru.calvelio.social

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start as a new user meets it: the catalogue, the profile, the recipient list. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Order 0 makes this the outer rule: its after step runs once the activity is closed.
     */
    @get:Rule(order = 0)
    val freshDb = FreshDbRule()

    @get:Rule(order = 1)
    val rule = appRule()

    @Test
    fun freshInstallSeedsTheCatalogueAndAsksForTheProfile() {
        // Once this heading shows, seeding has ended and the first-run profile screen is up.
        rule.waitForText("Локальный профиль соцработника")
        val container = appContainer()
        assertNull(container.seedError.value)
        runBlocking {
            assertTrue(container.database.serviceDao().countServices() > 0)
            assertNotNull(container.database.settingsDao().get())
        }
        // No profile exists yet on a fresh install.
        assertNull(container.profiles.current())
    }

    @Test
    fun loadingScreenShowsUntilTheSeedingEnds() {
        rule.waitForText("Продолжить")
        // Under Robolectric the seeding ends long before MainActivity's first frame: the flag the
        // seeding sets stands here for a slower one.
        val seeded = appContainer().isSeeded
        // Setting the flag to false brings the loading screen back and hides the profile form.
        // Setting it to true shows the form again.
        seeded.value = false
        rule.waitForText("Загрузка данных…")
        rule.onNodeWithText("Продолжить").assertDoesNotExist()
        seeded.value = true
        rule.waitForText("Продолжить")
    }

    @Test
    fun oneWordNameIsRefused() {
        rule.waitForText("ФИО")
        rule.typeInto("ФИО", "Иванова")
        rule.onNodeWithText("Продолжить").performClick()
        // The screen refuses a one-word name with its own message, which differs from the
        // repository's, and stores no profile.
        rule.onNodeWithText("Укажите фамилию и имя (отчество — если есть)").assertIsDisplayed()
        assertNull(appContainer().profiles.current())
    }

    @Test
    fun fullNameOpensTheRecipientListAndItsSearch() {
        rule.createProfile("Иванова Анна Петровна")
        rule.onNodeWithText("Список получателей").assertIsDisplayed()
        rule.onNodeWithText("Иванова Анна Петровна").assertIsDisplayed()
        // The recipients created below belong to the profile just created.
        val workerId = appContainer().profiles.current()!!.workerId
        runBlocking {
            val repository = appContainer().repository
            // These are added straight through the repository, and the list shows them with no
            // tap.
            repository.createRecipient(workerId, "Петров Пётр", "ул. Ленина, 1", "", "", 0, "")
            repository.createRecipient(workerId, "Сидорова Мария", "ул. Мира, 2", "", "", 0, "")
        }
        rule.waitForText("Сидорова Мария")
        // "лен" appears only in Петров's address, and there as "Ленина", so the search is expected
        // to cover addresses regardless of case.
        rule.typeInto("Поиск", "лен")
        // The non-matching recipient must drop out of the list within 5 s.
        rule.waitUntil(5_000) {
            rule.onAllNodesWithText("Сидорова Мария", useUnmergedTree = true).fetchSemanticsNodes().isEmpty()
        }
        rule.onNodeWithText("Петров Пётр", useUnmergedTree = true).assertIsDisplayed()
        // The search field stays shown while the results are filtered.
        rule.onNode(hasSetTextAction() and hasText("Поиск")).assertIsDisplayed()
    }
}
