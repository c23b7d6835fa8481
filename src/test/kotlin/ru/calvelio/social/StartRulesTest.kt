/*
 * Checks the start's rules directly on the app container, the database class and the seed loader,
 * without the UI. FreshDbRule wipes the database after each test, so each one begins as a fresh
 * install.
 */
package ru.calvelio.social

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.calvelio.social.data.db.AppDatabase
import ru.calvelio.social.data.seed.SeedLoader

/**
 * The rules the start rests on: no database without its key, seeding only an empty catalogue, and
 * the worker's full name.
 */
@RunWith(RobolectricTestRunner::class)
class StartRulesTest {

    @get:Rule
    val freshDb = FreshDbRule()

    /**
     * The application gives the assets, preferences and database path used below.
     */
    private val context: SocialApp = ApplicationProvider.getApplicationContext()

    /**
     * The number of top-level elements in a seed JSON array, which is the row count the loader is
     * expected to insert for that file.
     */
    private fun assetSize(name: String): Int =
        context.assets.open("seed/$name").reader().use { JsonParser.parseReader(it).asJsonArray.size() }

    @Test
    fun failedKeyPreparationOpensNoDatabase() = runBlocking {
        // The start's seeding is let finish first, so nothing opens the wiped file again.
        appContainer().isSeeded.first { it }
        // The file is removed here, so the existence check below reflects only what the failed get
        // does.
        AppDatabase.wipe(context)
        // A stored key that can't be read stands for a key store that is unavailable.
        context.getSharedPreferences("db_key", Context.MODE_PRIVATE).edit().putInt("sqlcipher_key", 1).commit()
        // The stored Int under the key name is expected to surface as ClassCastException, and no
        // social.db file must appear.
        assertThrows(ClassCastException::class.java) { AppDatabase.get(context) }
        assertFalse(context.getDatabasePath("social.db").exists())
    }

    @Test
    fun seedingFillsOnlyAnEmptyCatalogue() = runBlocking {
        // An in-memory database is independent of the app's file and of the wipe.
        val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
        val loader = SeedLoader(context, db)
        // On an empty catalogue this fills services, prices and norms, one row per array element,
        // and creates the settings row.
        loader.seedIfEmpty()
        val services = db.serviceDao().getAllServices()
        assertEquals(assetSize("services.json"), services.size)
        assertEquals(assetSize("prices.json"), db.serviceDao().getAllPrices().size)
        assertEquals(assetSize("norms.json"), db.serviceDao().getAllNorms().size)
        assertNotNull(db.settingsDao().get())

        val edited = services.first().copy(name = "Своё название")
        db.serviceDao().updateService(edited)
        // A second call on a catalogue that is not empty must leave the edited name as it is.
        loader.seedIfEmpty()
        assertEquals("Своё название", db.serviceDao().getService(edited.id)!!.name)
        db.close()
    }

    @Test
    fun profileNeedsSurnameAndName() = runBlocking {
        val repository = appContainer().repository
        // assertThrows takes a plain lambda, so the suspend call gets its own runBlocking. A
        // single word, even padded with spaces, is refused with this message.
        val refused = assertThrows(IllegalArgumentException::class.java) {
            runBlocking { repository.saveProfile("  Иванова ") }
        }
        assertEquals("Укажите полное ФИО: фамилия и имя", refused.message)

        // Tabs and runs of spaces collapse to single spaces and the ends are trimmed. The stored
        // row must equal the returned worker.
        val worker = repository.saveProfile("  Иванова   Анна\tПетровна ")
        assertEquals("Иванова Анна Петровна", worker.fio)
        assertEquals(worker, appContainer().database.workerDao().getById(worker.id))
    }
}
