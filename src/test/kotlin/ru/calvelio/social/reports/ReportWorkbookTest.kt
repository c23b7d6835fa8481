package ru.calvelio.social.reports

import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.io.RandomAccessFile
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.calvelio.social.appContainer
import ru.calvelio.social.FreshDbRule
import ru.calvelio.social.domain.model.ReportPeriod
import ru.calvelio.social.ui.xlsx.XlsxAlign
import ru.calvelio.social.ui.xlsx.XlsxPreviewSheet
import ru.calvelio.social.ui.xlsx.XlsxReader
import ru.calvelio.social.ui.xlsx.XlsxStyle
import ru.calvelio.social.ui.xlsx.XlsxWorkbook
import ru.calvelio.social.ui.xlsx.buildPeriodDocuments

/**
 * Two recipients served by [workerId] on [date] (seed prices):
 * Петров — PAID with a social cap of 100.00: svc_01 ×3 (norm 2 a week: 2×150 social + 1×200 above),
 * svc_d1 ×2 (additional 2×80): accrued 660.00, payable 100 + 200 + 160 = 460.00.
 * Сидорова — FREE (cap 0): svc_04 ×1 (180 social), svc_03 ×2 (norm 1 a day: 50 social + 70 above):
 * accrued 300.00, payable 70.00.
 */
internal suspend fun addTwoRecipients(workerId: String, date: LocalDate) {
    val repo = appContainer().repository
    appContainer().isSeeded.first { it }
    val petrov = repo.createRecipient(workerId, "Петров Пётр Петрович", "ул. Ленина, 1", "5", "", 2_243_150, "")
    val sidorova = repo.createRecipient(workerId, "Сидорова Анна Ивановна", "ул. Мира, 2", "7", "", 1_500_000, "")
    repo.addServiceEntry(petrov.id, workerId, date, "svc_01", 3)
    repo.addServiceEntry(petrov.id, workerId, date, "svc_d1", 2)
    repo.addServiceEntry(sidorova.id, workerId, date, "svc_04", 1)
    repo.addServiceEntry(sidorova.id, workerId, date, "svc_03", 2)
}

/** Text of the cell in the row whose column [labelCol] reads [label], at column [col]. */
internal fun XlsxPreviewSheet.valueBeside(label: String, col: Int, labelCol: Int = 1): String {
    val row = cells.first { it.col == labelCol && it.text == label }.row
    return cells.firstOrNull { it.row == row && it.col == col }?.text.orEmpty()
}

@RunWith(RobolectricTestRunner::class)
class ReportWorkbookTest {
    @get:Rule val fresh = FreshDbRule()

    /** The period's workbook: the worker report sheet and one act per recipient, with the totals
     *  the pricing gives (uncapped accrued in the report, capped social in the acts). */
    @Test
    fun workbookHoldsReportAndOneActPerRecipient() = runBlocking {
        val repo = appContainer().repository
        val worker = repo.saveProfile("Иванова Анна Петровна")
        val period = ReportPeriod.month(YearMonth.of(2025, 3))
        addTwoRecipients(worker.id, LocalDate.of(2025, 3, 4))
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()

        val files = buildPeriodDocuments(context, repo, worker.id, worker.fio, period, repo.observeSettings().first(), null, null)
        assertEquals(1, files.size)
        assertTrue(files[0].path.contains("/reports/"))
        val sheets = XlsxReader.read(files[0])
        assertEquals(listOf("отчет", "Петров", "Сидорова"), sheets.map { it.name })

        val report = sheets[0]
        val last = report.lastColumn
        assertEquals("660,00", report.valueBeside("Петров П.П.", last, labelCol = 2))
        assertEquals("300,00", report.valueBeside("Сидорова А.И.", last, labelCol = 2))
        assertEquals("960,00", report.valueBeside("Итого", last, labelCol = 2))
        assertEquals("2", report.valueBeside("Итого", 3, labelCol = 2)) // visits: one day each
        // The paid-income sub-labels start their own merges, outside the group title's.
        for (text in listOf("за выполнение сверх нормативов", "за выполнение дополнительных услуг")) {
            val label = report.cells.first { it.text == text }
            assertTrue(report.merges.none { it.rowFrom < label.row && label.row <= it.rowTo && label.col in it.colFrom..it.colTo })
        }

        assertEquals("100,00", sheets[1].valueBeside("ИТОГО К ОПЛАТЕ:", 6))
        assertEquals("460,00", sheets[1].valueBeside("ВСЕГО:", 6))
        assertEquals("0,00", sheets[2].valueBeside("ИТОГО К ОПЛАТЕ:", 6))
        assertEquals("70,00", sheets[2].valueBeside("ВСЕГО:", 6))

        // An empty period gives no files.
        val april = ReportPeriod.month(YearMonth.of(2025, 4))
        assertTrue(buildPeriodDocuments(context, repo, worker.id, worker.fio, april, null, null, null).isEmpty())
    }

    /** The reader gives back what the writer wrote: names, escaped text, number formats, merges,
     *  widths, hidden columns, orientation; and its own messages for a missing or too large file. */
    @Test
    fun readerReadsBackWhatWriterWrote() {
        val dir = File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "rt").apply { mkdirs() }
        val wb = XlsxWorkbook()
        val a = wb.sheet("Лист/1")
        a.text(1, 1, "Сумма <&> \"итог\"", XlsxStyle(bold = true, align = XlsxAlign.LEFT))
        a.number(2, 2, 1234.5, XlsxStyle(numberFormat = "0.00"))
        a.number(2, 3, 7, XlsxStyle(numberFormat = "0"))
        a.mergedText("A3:C3", "шапка", XlsxStyle())
        a.columnWidth(2, 20.0)
        a.hideColumn(4)
        a.pageSetup(landscape = true)
        wb.sheet("лист_1").text(1, 1, "второй")
        val file = File(dir, "rt.xlsx")
        file.outputStream().use { wb.write(it) }

        val sheets = XlsxReader.read(file)
        assertEquals(listOf("Лист_1", "лист_1 (2)"), sheets.map { it.name })
        val s = sheets[0]
        val title = s.cells.first { it.row == 1 && it.col == 1 }
        assertEquals("Сумма <&> \"итог\"", title.text)
        assertTrue(title.style.bold)
        assertEquals(XlsxAlign.LEFT, title.style.align)
        assertEquals("1234,50", s.cells.first { it.row == 2 && it.col == 2 }.text)
        assertEquals("7", s.cells.first { it.row == 2 && it.col == 3 }.text)
        assertEquals(1, s.merges.size)
        assertEquals(3, s.merges[0].rowFrom)
        assertEquals(3, s.merges[0].colTo)
        assertEquals(20.0, s.columnWidths[2]!!, 0.0)
        assertEquals(setOf(4), s.hiddenColumns)
        assertTrue(s.landscape)
        assertEquals("второй", sheets[1].cells.single().text)

        val missing = assertThrows(IllegalArgumentException::class.java) { XlsxReader.read(File(dir, "none.xlsx")) }
        assertEquals("Файл не найден", missing.message)
        val big = File(dir, "big.xlsx")
        RandomAccessFile(big, "rw").use { it.setLength(16L * 1024 * 1024 + 1) }
        val tooBig = assertThrows(IllegalArgumentException::class.java) { XlsxReader.read(big) }
        assertEquals("Файл слишком большой для просмотра", tooBig.message)
    }
}
