/*
 * Writes one .xlsx workbook per worker and period: a report sheet first, then one sheet per act,
 * saved into the app's output directory. buildPeriodDocuments loads the report and catalog from
 * the repository only when the caller passes null, and returns an empty list without creating a
 * file when the report has no rows.
 */
package ru.calvelio.social.ui.xlsx

import android.content.Context
import ru.calvelio.social.data.db.entity.AppSettingsEntity
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.domain.model.ActData
import ru.calvelio.social.domain.model.CatalogSnapshot
import ru.calvelio.social.domain.model.ReportPeriod
import ru.calvelio.social.domain.model.WorkerReportData
import ru.calvelio.social.util.AppDate
import ru.calvelio.social.util.Fio
import java.io.File
import java.io.FileOutputStream

fun generateMonthlyWorkbook(context: Context, report: WorkerReportData, acts: List<ActData>, settings: AppSettingsEntity?, catalog: CatalogSnapshot, workerFio: String): File {
    val wb = XlsxWorkbook()
    wb.addWorkerReportSheet(report, settings, catalog, workerFio)
    // Act sheets follow the report sheet in the order of the acts list.
    acts.forEach { wb.addActSheet(it, settings, workerFio) }
    // If workerFio is blank, the surname comes from the report's worker instead, e.g. date, period
    // suffix and Latin surname joined by underscores.
    val base = "Otchet_${AppDate.format(AppDate.today())}_${report.period.fileSuffix}_${Fio.surnameLatin(workerFio.ifBlank { report.worker.fio })}"
    val f = File(outputDir(context), safeName(base) + ".xlsx")
    // A file with the same name is overwritten, and use closes the stream even if write throws.
    FileOutputStream(f).use { wb.write(it) }
    return f
}

/**
 * Документы периода для экрана отчётов: одна книга (отчёт соцработника и акт на
 * каждого получателя). Отчёт и каталог, ещё не загруженные экраном, читаются здесь.
 * Пустой список — за период нет данных.
 */
suspend fun buildPeriodDocuments(
    context: Context,
    repository: SocialRepository,
    workerId: String,
    workerName: String,
    period: ReportPeriod,
    settings: AppSettingsEntity?,
    report: WorkerReportData?,
    catalog: CatalogSnapshot?,
): List<File> {
    val data = report ?: repository.getWorkerReport(workerId, period)
    if (data.allRows.isEmpty()) return emptyList()
    // Acts are fetched only after the empty check, so an empty period makes no repository call for
    // them.
    val acts = repository.getActsForWorkerPeriod(workerId, period)
    return listOf(generateMonthlyWorkbook(context, data, acts, settings, catalog ?: repository.getCatalog(), workerName))
}
