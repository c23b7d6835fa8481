/*
 * Builds the "отчет" worksheet for one worker's month. It writes a title block, a header in rows
 * 6-9, one row per recipient from row 10, a totals row, a signature and a block of summary counts.
 * addWorkerReportSheet first fixes a column layout from the catalog and the rows: social services,
 * then above-norm services found in any row, then additional services, then total and money
 * columns. Every later write goes through those column maps. A local row counter is shared by
 * drawRow and the substitute block, so the totals row follows the last drawn row. Columns are
 * hidden and rows sized before planPrint is asked for the header width and page scale, which it
 * gets from the sheet's last row.
 */
package ru.calvelio.social.ui.xlsx

import ru.calvelio.social.data.db.entity.AppSettingsEntity
import ru.calvelio.social.data.db.entity.ServiceEntity
import ru.calvelio.social.domain.model.CatalogSnapshot
import ru.calvelio.social.domain.model.WorkerReportData
import ru.calvelio.social.domain.model.WorkerReportRow
import ru.calvelio.social.util.AppDate
import ru.calvelio.social.util.Fio

/**
 * The position in this list is the sort rank of a social category; a category not listed gets rank
 * 7, the list size, so it sorts after every listed one.
 */
private val SOCIAL_CATEGORIES = listOf(
    "Социально-бытовые услуги",
    "Социально-медицинские услуги",
    "Социально-психологические услуги",
    "Социально-педагогические услуги",
    "Социально-трудовые услуги",
    "Социально-правовые услуги",
    "Услуги в целях повышения коммуникативного потенциала ПСУ",
)

/**
 * Лист «отчет» работника: колонки социальных услуг сгруппированы по видам,
 * затем услуги сверх нормативов и дополнительные услуги, итоги и сводка.
 * Основные получатели идут первыми, подработка — отдельным блоком с
 * примечанием о причинах.
 */
fun XlsxWorkbook.addWorkerReportSheet(
    report: WorkerReportData,
    settings: AppSettingsEntity?,
    catalog: CatalogSnapshot,
    workerFio: String,
) {
    val sheet = sheet("отчет")
    // Both groups are sorted by the full FIO string and kept apart, so substitute rows can follow
    // their own note and heading.
    val primary = report.primaryRows.sortedBy { it.recipient.fio }
    val substitute = report.substituteRows.sortedBy { it.recipient.fio }
    // Primary rows come first, then substitute rows; totals, summary counts and column hiding all
    // read this combined list.
    val all = primary + substitute

    // A blank passed name falls back to the report's worker; the result feeds the header line and
    // the signature.
    val personName = workerFio.ifBlank { report.worker.fio }
    // The category rank comes first, then the category name (unlisted categories share one rank),
    // then sortOrder. This keeps each category's columns adjacent, so the first..last span drawn
    // in row 7 covers only that category and the row-7 merges never overlap.
    val social = catalog.services.values.filter { it.block == "SOCIAL" }
        .sortedWith(compareBy({ categoryIndex(it.category) }, { it.category }, { it.sortOrder }))
    // Above-norm columns exist only for service ids present in at least one row; mapNotNull drops
    // ids the catalog lacks, so they get no column.
    val extraIds = all.flatMap { it.aboveByService.keys }.distinct()
    val extraServices = extraIds.mapNotNull { catalog.services[it] }.sortedBy { it.sortOrder }
    val additional = catalog.services.values.filter { it.block == "ADDITIONAL" }.sortedBy { it.sortOrder }

    // Раскладка колонок слева направо.
    val soc = linkedMapOf<ServiceEntity, Int>()
    // Columns are 1-based (A = 1), so column 4 is D. Example with 3 social, 1 extra and 2
    // additional services: social 4-6, colSocTotal 7, colSocAmount 8, extra 9, additional 10-11,
    // totals 12-14, amounts 15-17, colSum 18.
    var c = 4
    social.forEach { soc[it] = c; c++ }
    // With no social services this is 3, which makes the guard before the "Социальные услуги"
    // merge skip it.
    val colSocLast = c - 1
    val colSocTotal = c; c++
    val colSocAmount = c; c++
    val colExtraFirst = c
    val extra = linkedMapOf<String, Int>()
    extraServices.forEach { extra[it.id] = c; c++ }
    // An empty group leaves its last column one less than its first; the header guards test for
    // that.
    val colExtraLast = c - 1
    val colAddFirst = c
    val additionalCol = linkedMapOf<String, Int>()
    additional.forEach { additionalCol[it.id] = c; c++ }
    val colAddLast = c - 1
    val colTotalExtra = c; c++
    val colTotalAdd = c; c++
    val colTotalAll = c; c++
    val colAmtExtra = c; c++
    val colAmtAdd = c; c++
    val colAmtAll = c; c++
    val colSum = c
    // The letter of the rightmost column, used for the full-width note and section rows.
    val lastCol = columnName(colSum)

    // Ширины колонок: итоговые и денежные шире колонок отдельных услуг.
    sheet.columnWidth(1, 4.0)      // №
    sheet.columnWidth(2, 24.0)     // Ф.И.О.
    sheet.columnWidth(3, 5.0)      // Всего посещений
    // The width columns are distinct numbers, so each column matches one branch; individual
    // service columns fall to the 5.0 default.
    for (col in 4..colSum) {
        val width = when (col) {
            colSocTotal -> 6.0
            colSocAmount -> 8.5
            colTotalExtra, colTotalAdd, colTotalAll -> 6.0
            colAmtExtra, colAmtAdd -> 7.0
            colAmtAll -> 7.5
            colSum -> 8.5
            else -> 5.0
        }
        sheet.columnWidth(col, width)
    }

    // — стили —
    val sBold = XlsxStyle(bold = true, fontSize = 7.5, wrap = true)
    val sBoldV = XlsxStyle(bold = true, fontSize = 7.5, wrap = true, rotation = 90)
    val sSmall = XlsxStyle(fontSize = 6.5, wrap = true)
    val sSmallV = XlsxStyle(fontSize = 6.5, wrap = true, rotation = 90)
    val sCenter = XlsxStyle(fontSize = 7.5, align = XlsxAlign.CENTER, numberFormat = "0", wrap = true)
    val sMoney = XlsxStyle(fontSize = 7.5, align = XlsxAlign.RIGHT, numberFormat = "0.00", wrap = true)
    val sLeft = XlsxStyle(fontSize = 7.5, align = XlsxAlign.LEFT, wrap = true)
    val sTitle = XlsxStyle(bold = true, fontSize = 14.0, border = false, wrap = false)
    val sSub = XlsxStyle(fontSize = 10.0, border = false, wrap = false)
    val sLine = XlsxStyle(fontSize = 11.0, border = false, wrap = false)
    val sSign = XlsxStyle(fontSize = 11.0, align = XlsxAlign.LEFT, border = false, wrap = false)
    val sTotCtr = XlsxStyle(bold = true, fontSize = 7.5, numberFormat = "0", wrap = true)
    val sTotMoney = XlsxStyle(bold = true, fontSize = 7.5, align = XlsxAlign.RIGHT,
        numberFormat = "0.00", wrap = true)

    // — шапка —
    sheet.text(2, 1, "ОТЧЕТ", sTitle)
    sheet.text(3, 1, "о проделанной работе по обслуживанию получателей социальных услуг", sSub)
    sheet.text(4, 1, reportHeaderLine(report, settings, personName), sLine)

    // Fixed headers span rows 6-8 and are rotated to save width.
    sheet.mergedText("A6:A8", "№ п/п", sBoldV)
    sheet.mergedText("B6:B8", "Ф.И.О.", sBoldV)
    sheet.mergedText("C6:C8", "Всего посещений", sBoldV)
    if (colSocLast >= 4)
        // Only row 6 is merged here because row 7 carries category captions and row 8 carries
        // service names under it.
        sheet.mergedText("D6:${columnName(colSocLast)}6", "Социальные услуги", sBold)
    sheet.mergedText("${columnName(colSocTotal)}6:${columnName(colSocTotal)}8",
        "Всего социальных услуг", sBoldV)
    sheet.mergedText("${columnName(colSocAmount)}6:${columnName(colSocAmount)}8",
        "За выполнение социальных услуг", sBoldV)
    if (colExtraLast >= colExtraFirst)
        // Extra and additional groups have no category row, so their titles take rows 6-7.
        sheet.mergedText(
            "${columnName(colExtraFirst)}6:${columnName(colExtraLast)}7",
            "Дополнительные социальные услуги сверх нормативов соц. услуг", sBold,
        )
    if (colAddLast >= colAddFirst)
        sheet.mergedText(
            "${columnName(colAddFirst)}6:${columnName(colAddLast)}7",
            "Дополнительные услуги", sBold,
        )
    sheet.mergedText("${columnName(colTotalExtra)}6:${columnName(colTotalExtra)}8",
        "Оказано сверх нормативов услуг", sBoldV)
    sheet.mergedText("${columnName(colTotalAdd)}6:${columnName(colTotalAdd)}8",
        "Оказано дополнительных услуг", sBoldV)
    sheet.mergedText("${columnName(colTotalAll)}6:${columnName(colTotalAll)}8",
        "Всего оказанных дополнительных и сверх нормативов услуг", sBoldV)
    // colAmtExtra and colAmtAdd are consecutive, so this range covers exactly those two columns.
    sheet.mergedText(
        "${columnName(colAmtExtra)}6:${columnName(colAmtAdd)}6",
        "Доход от платных услуг", sBold,
    )
    // The group title takes row 6 only, so the two sub-labels below it stay visible.
    sheet.mergedText("${columnName(colAmtExtra)}7:${columnName(colAmtExtra)}8", "за выполнение сверх нормативов", sSmall)
    sheet.mergedText("${columnName(colAmtAdd)}7:${columnName(colAmtAdd)}8", "за выполнение дополнительных услуг", sSmall)
    sheet.mergedText("${columnName(colAmtAll)}6:${columnName(colAmtAll)}8",
        "ИТОГО за выполнение дополнительных платных услуг и сверх нормативов", sBoldV)
    sheet.mergedText("${columnName(colSum)}6:${columnName(colSum)}8",
        "Доход от социальных и дополнительных платных услуг, ВСЕГО", sBoldV)

    // Строка сгруппированных видов услуг: подпись над диапазоном своих колонок.
    fun drawSocCategory(row: Int, name: String, first: Int, last: Int) {
        if (last < first) return
        sheet.mergedText("${columnName(first)}$row:${columnName(last)}$row", name, sBold)
    }
    // groupBy keeps the order of first appearance and the order within each group. Because social
    // is already sorted by category, the first and last service of a group give its column span.
    // Example: columns 4-5 and 6 yield D7:E7 and F7:F7.
    val byCategory = social.groupBy { it.category }
    for ((categoryName, services) in byCategory) {
        val first = soc.getValue(services.first())
        val last = soc.getValue(services.last())
        drawSocCategory(7, categoryName, first, last)
    }

    // Строка 8 — названия услуг, строка 9 — их номера.
    social.forEach { writeServiceHeader(sheet, sSmallV, sCenter, it, soc.getValue(it)) }
    extraServices.forEach {
        writeServiceHeader(sheet, sSmallV, sCenter, it, extra.getValue(it.id))
    }
    additional.forEach {
        writeServiceHeader(sheet, sSmallV, sCenter, it, additionalCol.getValue(it.id))
    }

    // — строки данных —
    var no = 0
    // Data starts at row 10, directly below the service-number row.
    var r = 10
    fun drawRow(
        row: WorkerReportRow,
        countStyle: XlsxStyle = sCenter,
        styleFio: XlsxStyle = sLeft,
    ) {
        // drawRow writes at the current r and then advances it, so calls must stay in the order
        // the rows should appear.
        no++
        sheet.number(r, 1, no, countStyle)
        sheet.text(r, 2, Fio.short(row.recipient.fio), styleFio)
        sheet.number(r, 3, row.visits, countStyle)
        social.forEach {
            // A service missing from the row's map is written as 0, so every visible cell has a
            // number.
            sheet.number(r, soc.getValue(it), row.socialByService[it.id] ?: 0, countStyle)
        }
        sheet.number(r, colSocTotal, row.socialQty, countStyle)
        // Amounts are held in cents and shown in the "0.00" format, e.g. 12345 becomes 123.45.
        sheet.number(r, colSocAmount, row.socialAmountCents / 100.0, sMoney)
        extraServices.forEach {
            sheet.number(r, extra.getValue(it.id), row.aboveByService[it.id] ?: 0, countStyle)
        }
        additional.forEach {
            sheet.number(r, additionalCol.getValue(it.id), row.additionalByService[it.id] ?: 0, countStyle)
        }
        sheet.number(r, colTotalExtra, row.aboveQty, countStyle)
        sheet.number(r, colTotalAdd, row.additionalQty, countStyle)
        // Row totals come from the row's own aboveQty and additionalQty fields, not from adding
        // the per-service cells.
        sheet.number(r, colTotalAll, row.aboveQty + row.additionalQty, countStyle)
        sheet.number(r, colAmtExtra, row.aboveAmountCents / 100.0, sMoney)
        sheet.number(r, colAmtAdd, row.additionalAmountCents / 100.0, sMoney)
        sheet.number(r, colAmtAll, (row.aboveAmountCents + row.additionalAmountCents) / 100.0, sMoney)
        // The grand column shows accruedCents as given, not a sum of the other money columns.
        sheet.number(r, colSum, row.accruedCents / 100.0, sMoney)
        r++
    }

    for (row in primary) drawRow(row)

    if (substitute.isNotEmpty()) {
        // Примечание: получатели на подработке и причина по каждому.
        val sNote = XlsxStyle(fontSize = 8.0, align = XlsxAlign.LEFT, wrap = false)
        // A null or blank reason becomes "причина не указана"; entries are "short FIO — reason"
        // joined by "; " into one line.
        val note = "Примечание: " + substitute.joinToString("; ") { row ->
            val reason = row.substituteReason?.takeIf { it.isNotBlank() } ?: "причина не указана"
            "${Fio.short(row.recipient.fio)} — $reason"
        }
        // The note and the "Подработка" heading each take a full-width merged row, and r moves
        // past each before the substitute rows.
        sheet.mergedText("A$r:$lastCol$r", note, sNote)
        r++
        val sSec = XlsxStyle(bold = true, fontSize = 8.0, align = XlsxAlign.LEFT, wrap = true)
        sheet.mergedText("A$r:$lastCol$r", "Подработка", sSec)
        r++
        for (row in substitute) {
            drawRow(row)
        }
    }

    // — итоговая строка —
    val tr = r
    // The totals row sits right after the last drawn row; with no rows at all it lands on row 10.
    sheet.text(tr, 2, "Итого", sBold)
    sheet.number(tr, 3, all.sumOf { it.visits }, sTotCtr)
    social.forEach {
        sheet.number(tr, soc.getValue(it), all.sumOf { row -> row.socialByService[it.id] ?: 0 }, sTotCtr)
    }
    val socQtyTotal = all.sumOf { it.socialQty }
    sheet.number(tr, colSocTotal, socQtyTotal, sTotCtr)
    // Cents are summed before dividing by 100.0, so the division happens once per total.
    sheet.number(tr, colSocAmount, all.sumOf { it.socialAmountCents } / 100.0, sTotMoney)
    extraServices.forEach {
        sheet.number(tr, extra.getValue(it.id), all.sumOf { row -> row.aboveByService[it.id] ?: 0 }, sTotCtr)
    }
    additional.forEach {
        sheet.number(tr, additionalCol.getValue(it.id),
            all.sumOf { row -> row.additionalByService[it.id] ?: 0 }, sTotCtr)
    }
    val aboveTotal = all.sumOf { it.aboveQty }
    val additionalTotal = all.sumOf { it.additionalQty }
    sheet.number(tr, colTotalExtra, aboveTotal, sTotCtr)
    sheet.number(tr, colTotalAdd, additionalTotal, sTotCtr)
    sheet.number(tr, colTotalAll, aboveTotal + additionalTotal, sTotCtr)
    sheet.number(tr, colAmtExtra, all.sumOf { it.aboveAmountCents } / 100.0, sTotMoney)
    sheet.number(tr, colAmtAdd, all.sumOf { it.additionalAmountCents } / 100.0, sTotMoney)
    sheet.number(tr, colAmtAll, all.sumOf { it.aboveAmountCents + it.additionalAmountCents } / 100.0, sTotMoney)
    sheet.number(tr, colSum, all.sumOf { it.accruedCents } / 100.0, sTotMoney)

    // — подпись и сводка —
    val sSignLine = XlsxStyle(fontSize = 9.0, align = XlsxAlign.LEFT, border = false, wrap = false)
    val sVal = XlsxStyle(bold = true, fontSize = 9.0, align = XlsxAlign.CENTER, border = false, wrap = false)
    // One blank row separates the totals from the signature, and the summary starts three rows
    // below the signature.
    var sr = tr + 2
    sheet.mergedText("A$sr:D$sr",
        "Социальный работник  ______________  ${Fio.short(personName)}", sSign)
    sr += 3
    // kv puts the label in merged A:B and the value in column C, then moves to the next row.
    fun kv(label: String, value: Int) {
        sheet.mergedText("A$sr:B$sr", label, sSignLine)
        sheet.number(sr, 3, value, sVal)
        sr++
    }
    // A service counts as a kind when at least one row has a positive quantity for it, counted
    // separately within each group.
    val socKinds = social.count { service -> all.any { (it.socialByService[service.id] ?: 0) > 0 } }
    val overKinds = extraServices.count { service -> all.any { (it.aboveByService[service.id] ?: 0) > 0 } }
    val addKinds = additional.count { service -> all.any { (it.additionalByService[service.id] ?: 0) > 0 } }
    kv("Всего посещений", all.sumOf { it.visits })
    kv("Количество видов услуг", socKinds + overKinds + addKinds)
    kv("социальные", socKinds)
    kv("дополнительные", overKinds + addKinds)
    kv("Количество услуг:", socQtyTotal + aboveTotal + additionalTotal)
    kv("социальные", socQtyTotal)
    kv("сверх норм услуги", aboveTotal)
    kv("дополнительные", additionalTotal)
    // Each recipient counts once if they have any above-norm or additional quantity.
    kv("Количество человек, получающих доп.услуги", all.count { it.aboveQty + it.additionalQty > 0 })

    // Колонки услуг без единого значения скрываем.
    for ((service, col) in soc) {
        // A column is hidden only when every row has zero or no entry; with no rows, all() is true
        // and every service column is hidden.
        if (all.all { (it.socialByService[service.id] ?: 0) == 0 }) sheet.hideColumn(col)
    }
    for ((id, col) in extra) {
        if (all.all { (it.aboveByService[id] ?: 0) == 0 }) sheet.hideColumn(col)
    }
    for ((id, col) in additionalCol) {
        if (all.all { (it.additionalByService[id] ?: 0) == 0 }) sheet.hideColumn(col)
    }

    // Высота строки названий — под самое длинное название среди услуг,
    // которые встречаются хотя бы у одного получателя.
    val nameHeight = (
        (social + extraServices + additional).filter { service ->
            all.any { row ->
                (row.socialByService[service.id] ?: 0) +
                (row.aboveByService[service.id] ?: 0) +
                (row.additionalByService[service.id] ?: 0) > 0
            }
        }.maxOfOrNull { it.name.length } ?: 30
    ).let { (it * 3.3 + 20).coerceIn(200.0, 320.0) }
    sheet.rowHeight(2, 16.0)
    sheet.rowHeight(3, 15.0)
    sheet.rowHeight(4, 16.0)
    sheet.rowHeight(6, 18.0)
    sheet.rowHeight(7, 26.0)
    sheet.rowHeight(8, nameHeight)
    sheet.rowHeight(9, 15.0)   // номера услуг
    // Заголовок объединяется по ширине, рассчитанной планом печати.
    val plan = planPrint(sheet, colSum, sheet.lastRow())
    val headerEnd = columnName(plan.headerEndColumn)
    // Title rows 2-4 were written in column A earlier; merging widens them to the planned width.
    sheet.merge("A2:${headerEnd}2")
    sheet.merge("A3:${headerEnd}3")
    sheet.merge("A4:${headerEnd}4")
    // Альбомная ориентация, колонки A:B повторяются на каждой странице.
    sheet.pageSetup(landscape = true,
        printArea = "A2:${columnName(colSum)}${sheet.lastRow()}",
        printTitleCols = "\$A:\$B")
    // Scaling and the page-break column come from the same plan used for the header width.
    sheet.scalePrint(plan.scale, plan.pageBreakColumn)
}

private fun writeServiceHeader(
    sheet: XlsxSheet,
    sName: XlsxStyle,
    sNumber: XlsxStyle,
    svc: ServiceEntity,
    col: Int,
) {
    sheet.text(8, col, svc.name, sName)
    sheet.number(9, col, svc.sortOrder, sNumber)
}

/**
 * Returns the position in SOCIAL_CATEGORIES, or the list size for any other category, so all
 * unlisted categories share one last rank.
 */
private fun categoryIndex(category: String): Int {
    val i = SOCIAL_CATEGORIES.indexOf(category)
    return if (i < 0) SOCIAL_CATEGORIES.size else i
}

/** Родительный падеж названия территории: «…ая» → «…ой», «…яя» → «…ей». */
fun territoryGenitive(value: String): String {
    val s = value.trim()
    return when {
        s.isEmpty() -> ""
        // The ending test ignores case but the new ending is lowercase, e.g. "Центральная" becomes
        // "Центральной" and "НОВАЯ" becomes "НОВой"; other endings are returned trimmed.
        s.endsWith("ая", ignoreCase = true) -> s.dropLast(2) + "ой"
        s.endsWith("яя", ignoreCase = true) -> s.dropLast(2) + "ей"
        else -> s
    }
}

/**
 * Joins the parts with two spaces; a null settings object, blank department or blank territory
 * just leaves that part out.
 */
private fun reportHeaderLine(
    report: WorkerReportData,
    settings: AppSettingsEntity?,
    workerFio: String,
): String {
    val parts = mutableListOf("социального работника")
    settings?.department?.takeIf { it.isNotBlank() }?.let { parts += it.trim() }
    parts += Fio.short(workerFio.ifBlank { report.worker.fio })
    settings?.territory?.takeIf { it.isNotBlank() }?.let {
        parts += "${territoryGenitive(it)} территории"
    }
    // The closing part is "за", the month title from AppDate, then "год.".
    parts += "за ${AppDate.monthTitleCapitalized(report.month)} год."
    return parts.joinToString("  ")
}
