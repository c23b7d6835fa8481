/*
 * Unit-level checks with no UI: the parser for social-settings.json, money parsing, and staging a
 * database restore. parse() merges a file into a given settings entity and returns the merged
 * entity along with preview lines and warnings. read() adds a size check before the file is
 * parsed. DataTransfer.importFrom stages a picked file only when it is non-empty and does not
 * start with the plain SQLite header. applyPendingRestore then swaps it in for the database file
 * and moves the old file into backup/.
 */
package ru.calvelio.social.settings

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.calvelio.social.appContainer
import ru.calvelio.social.FreshDbRule
import ru.calvelio.social.data.db.entity.AppSettingsEntity
import ru.calvelio.social.data.security.DataTransfer
import ru.calvelio.social.data.settings.SettingsImport
import ru.calvelio.social.util.Money

@RunWith(RobolectricTestRunner::class)
class SettingsRulesTest {
    @get:Rule val freshDb = FreshDbRule()
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * The settings the parsed file is merged into; the expected merged value below is derived from
     * this object with copy.
     */
    private val current = AppSettingsEntity(territory = "Алушта", department = "№1", pmCents = 100, managerName = "Зав")

    /**
     * Returns the failure's message, or null when parsing succeeds.
     */
    private fun parseError(text: String): String? =
        runCatching { SettingsImport.parse(text, current, "Иванова Анна Петровна") }.exceptionOrNull()?.message

    @Test
    fun settingsFileParserChecks() {
        // Too large, checked while reading the picked file.
        val big = File(context.cacheDir, "big.json").apply { writeText("{\"territory\":\"" + "a".repeat(1024 * 1024) + "\"}") }
        // The written file is just over 1 MB (the repeated text plus the JSON around it), so
        // read() refuses it before parsing.
        val tooBig = runCatching { SettingsImport.read(context, Uri.fromFile(big), current, "") }.exceptionOrNull()
        assertEquals("Файл слишком большой (максимум 1 МБ)", tooBig?.message)

        assertEquals("Файл не похож на social-settings.json", parseError("not json"))
        // Empty text gets the same message as text that is not JSON.
        assertEquals("Файл не похож на social-settings.json", parseError(""))
        assertEquals("Прожиточный минимум не может быть отрицательным", parseError("{\"pmRub\":-1}"))
        assertEquals("В файле нет известных полей для заполнения", parseError("{\"workerFio\":\"Петров Пётр\",\"orgName\":\"x\"}"))

        // pmCents wins over pmRub; a blank field clears; absent fields stay; the same ФИО in other
        // case gives no warning, a different one warns and is never applied.
        val same = SettingsImport.parse(
            "\uFEFF{\"department\":\" \",\"pmCents\":1482100,\"pmRub\":1.0,\"workerFio\":\" иванова анна петровна \"}",
            current, "Иванова Анна Петровна",
        )
        assertEquals(current.copy(department = "", pmCents = 1_482_100), same.merged)
        // Preview lines appear only for changed fields; the territory and manager name are missing
        // from the file and stay as they were.
        assertEquals(listOf("Отделение: очищено", "Прожиточный минимум: 14821,00"), same.lines)
        assertTrue(same.warnings.isEmpty())
        val other = SettingsImport.parse("{\"managerName\":\"Петрова П.П.\",\"workerFio\":\"Петров Пётр\"}", current, "Иванова Анна Петровна")
        assertEquals(1, other.warnings.size)
        assertTrue(other.warnings[0].contains("«Петров Пётр»"))
    }

    @Test
    fun pmParsing() {
        assertEquals(1250L, Money.parseToCents("12,50"))
        assertEquals(1_545_055L, Money.parseToCents(" 15450.55 "))
        // Formatting and then parsing again gives back the same number of cents.
        assertEquals(1_482_100L, Money.parseToCents(Money.format(1_482_100)))
        assertNull(Money.parseToCents(""))
        assertNull(Money.parseToCents("abc"))
    }

    @Test
    fun restoreRefusedWhenEmptyOrPlainAndStagedCopyApplied() {
        val empty = File(context.cacheDir, "empty.db").apply { writeBytes(ByteArray(0)) }
        // An empty file is refused, and no restore is staged.
        assertEquals("Файл пустой", DataTransfer.importFrom(context, Uri.fromFile(empty)).exceptionOrNull()?.message)
        assertFalse(DataTransfer.hasPendingRestore(context))

        // The file starts with SQLite's standard plain-database header, so it is refused as
        // unencrypted.
        val plain = File(context.cacheDir, "plain.db").apply { writeBytes("SQLite format 3\u0000rest".toByteArray()) }
        assertEquals(
            "Файл не зашифрован — выберите резервную копию приложения",
            DataTransfer.importFrom(context, Uri.fromFile(plain)).exceptionOrNull()?.message,
        )
        assertFalse(DataTransfer.hasPendingRestore(context))

        // An encrypted copy is staged and replaces social.db at the next start, the old file kept
        // in backup/.
        val encrypted = ByteArray(4096) { (it * 7 + 3).toByte() }
        val copy = File(context.cacheDir, "enc.db").apply { writeBytes(encrypted) }
        assertTrue(DataTransfer.importFrom(context, Uri.fromFile(copy)).isSuccess)
        assertTrue(DataTransfer.hasPendingRestore(context))

        runBlocking { appContainer().isSeeded.first { it } }
        // The open database is closed before its file is replaced underneath it.
        appContainer().database.close()
        val db = DataTransfer.databaseFile(context)
        db.parentFile!!.mkdirs()
        // The current database file gets known text, so the copy kept in backup/ can be checked
        // after the swap.
        db.writeBytes("old database".toByteArray())
        DataTransfer.applyPendingRestore(context)
        // The database file now holds exactly the staged bytes, and the pending flag is cleared.
        assertArrayEquals(encrypted, db.readBytes())
        assertFalse(DataTransfer.hasPendingRestore(context))
        val backups = File(context.filesDir, "backup").listFiles()!!
        assertEquals("old database", backups.single().readText())
    }
}
