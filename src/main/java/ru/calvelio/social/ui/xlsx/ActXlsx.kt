/*
 * Builds one recipient's monthly acceptance-act worksheet: a header with recipient details and the
 * payment-cap calculation, one table per service block, then totals and signature rows.
 * collectActLines folds each block's raw lines into printable rows, and writeActBlock draws one
 * table from a given row and returns the next free row. addActSheet passes that row pointer from
 * table to table so each one starts where the last ended. Only the social block gets the visits
 * row, the pre-cap cost row and the cap; the paid blocks are printed uncapped. Signatures follow
 * the social table and again the grand total.
 */
package ru.calvelio.social.ui.xlsx

import ru.calvelio.social.data.db.entity.AppSettingsEntity
import ru.calvelio.social.domain.calc.RecipientPaymentRules
import ru.calvelio.social.domain.model.ActBlock
import ru.calvelio.social.domain.model.ActData
import ru.calvelio.social.util.AppDate
import ru.calvelio.social.util.Fio

/**
 * Группирует строки блока по услуге, цене и единице измерения;
 * объём считается только для «м²» и «п.м.», иначе 1.
 */
private fun collectActLines(act: ActData, block: ActBlock): List<ActLine> {
    // A missing block gives an empty list, and callers skip empty blocks.
    // Price and unit are part of the key, so one service billed at two prices yields two rows,
    // sorted by sortOrder and then name.
    return act.linesByBlock[block].orEmpty().groupBy { Triple(it.serviceId, it.priceCents, it.unitLabel) }
        .map { (_, group) ->
            val head = group.first()
            val isVolume = head.unitLabel == "м²" || head.unitLabel == "п.м."
            // Price and unit come from the group's first line, which is safe to take because both
            // are part of the grouping key; counts and amounts are summed over the whole group.
            ActLine(
                name = head.serviceName,
                sortOrder = head.serviceSortOrder,
                volume = if (isVolume) group.sumOf { it.qty }.toDouble() else 1.0,
                priceCents = head.priceCents,
                times = group.sumOf { it.times },
                amountCents = group.sumOf { it.amountCents },
            )
        }
        .sortedWith(compareBy({ it.sortOrder }, { it.name }))
}

/**
 * Лист «Акт»: шапка с реквизитами получателя, таблица соцуслуг
 * (Объем работ / Стоимость / план / факт / Сумма) с ограничением суммы к оплате,
 * таблицы доплатных блоков и итог с подписями.
 */
fun XlsxWorkbook.addActSheet(
    act: ActData,
    settings: AppSettingsEntity?,
    workerFio: String,
) {
    // The sheet is named after the recipient's surname, and a blank surname falls back to "Акт".
    val sheet = sheet(Fio.surname(act.recipient.fio).ifBlank { "Акт" })
    // Widths go to columns 1–6, the same A–F span used by every merge and by the print area.
    listOf(46.0, 10.0, 12.0, 9.0, 9.0, 14.0).forEachIndexed { i, w -> sheet.columnWidth(i + 1, w) }

    val body = XlsxStyle(fontSize = 11.0, align = XlsxAlign.LEFT, wrap = false, border = false)
    val labelCenter = XlsxStyle(fontSize = 11.0, align = XlsxAlign.CENTER, wrap = false, border = false)
    val appendix = XlsxStyle(fontSize = 9.0, align = XlsxAlign.RIGHT, vAlign = XlsxAlign.CENTER, wrap = true, border = false)
    val title = XlsxStyle(bold = true, fontSize = 16.0, align = XlsxAlign.CENTER, wrap = false, border = false)
    val subtitle = XlsxStyle(bold = true, fontSize = 14.0, align = XlsxAlign.CENTER, wrap = false, border = false)
    val monthText = XlsxStyle(bold = true, fontSize = 14.0, align = XlsxAlign.CENTER, wrap = false, border = false)
    // These table styles are handed to every writeActBlock call, so changing one restyles all
    // three tables.
    val th = XlsxStyle(bold = true, fontSize = 10.0, align = XlsxAlign.CENTER, border = true)
    val tdL = XlsxStyle(fontSize = 10.0, align = XlsxAlign.LEFT, border = true)
    val td = XlsxStyle(fontSize = 10.0, align = XlsxAlign.CENTER, border = true)
    val tdNum = XlsxStyle(fontSize = 10.0, align = XlsxAlign.CENTER, border = true, numberFormat = "0.00")
    // Used only for the 150% limit in the calculation row.
    val tdMoney = XlsxStyle(fontSize = 11.0, border = false, numberFormat = "-0.00")
    val itogL = XlsxStyle(bold = true, fontSize = 10.0, align = XlsxAlign.RIGHT, border = true)
    val itogC = XlsxStyle(bold = true, fontSize = 10.0, align = XlsxAlign.CENTER, border = true)
    val itogMoney = XlsxStyle(bold = true, fontSize = 10.0, align = XlsxAlign.CENTER, border = true, numberFormat = "0.00")
    val signL = XlsxStyle(fontSize = 11.0, align = XlsxAlign.LEFT, vAlign = XlsxAlign.LEFT, border = false)
    val signC = XlsxStyle(fontSize = 9.0, align = XlsxAlign.LEFT, vAlign = XlsxAlign.LEFT, border = false)

    // Money is kept in cents, and each display value is cents / 100.0. capCents stays in cents
    // because writeActBlock compares it against summed amounts.
    val r = act.recipient
    val pension = r.pensionCents / 100.0
    val pmCents = RecipientPaymentRules.resolvePmCents(settings?.pmCents, r.pmCents)
    val pm = pmCents / 100.0
    val pm150 = RecipientPaymentRules.incomeLimitCents(pmCents) / 100.0
    val capCents = RecipientPaymentRules.socialCapCents(r.pensionCents, pmCents)
    val cap50 = capCents / 100.0

    // Шапка: приложение, заголовок акта, месяц, получатель, адрес и расчёт
    sheet.text(2, 1, "Кв. № ____________________________", body)
    // Rows 1–3 get fixed heights below; row 3 at 6 pt is a thin spacer before the title.
    sheet.mergedText("E1:F2", "Приложение к договору на оказание социальных услуг на дому", appendix)
    sheet.rowHeight(1, 14.0)
    sheet.rowHeight(2, 24.0)
    sheet.rowHeight(3, 6.0)
    sheet.mergedText("A4:F4", "Акт", title)
    sheet.mergedText("A5:F5", "сдачи-приемки оказанных услуг", subtitle)
    sheet.text(6, 2, "в", monthText)
    // Only the first character is upper-cased; the year goes into its own merge, E6:F6.
    sheet.mergedText(
        "C6:D6",
        AppDate.monthTitlePrepositional(act.month).replaceFirstChar { it.titlecase() },
        monthText,
    )
    sheet.mergedText("E6:F6", "${act.month.year}г.", monthText)
    sheet.text(7, 1, "Ф.И.О. получателя (-ей) социальных услуг", body)
    sheet.mergedText(
        "B7:F7",
        Fio.short(r.fio),
        XlsxStyle(bold = true, fontSize = 14.0, align = XlsxAlign.LEFT, border = false),
    )
    sheet.mergedText("A8:F8", "Адрес: ${r.address}", body)
    val rub = XlsxStyle(fontSize = 11.0, border = false, numberFormat = "0.00")
    sheet.text(9, 1, "Среднедушевой доход:", body)
    sheet.number(9, 2, pension, rub)
    sheet.text(9, 5, "П/М", labelCenter)
    sheet.number(9, 6, pm, rub)
    sheet.mergedText("A10:C10", "Предельная величина среднедушевого дохода:", body)
    sheet.number(10, 4, pm, rub)
    sheet.text(10, 5, "* 150% =", labelCenter)
    sheet.number(10, 6, pm150, rub)
    // Row 11 prints the cap calculation as text and static numbers across B–F; the spreadsheet
    // computes nothing, and F11 shows the value from socialCapCents.
    sheet.text(11, 1, "Таблица расчета:   (", body)
    sheet.number(11, 2, pension, rub)
    sheet.number(11, 3, pm150, tdMoney)
    sheet.text(11, 4, ")*50%", labelCenter)
    sheet.text(11, 5, "=", labelCenter)
    sheet.number(11, 6, cap50, rub)

    val socLines = collectActLines(act, ActBlock.SOCIAL)
    // Row 12 is the first free row after the header. With a social table, rEnd holds its
    // signatures and rEnd + 3 skips that row and one blank row.
    var rowPointer = 12
    if (socLines.isNotEmpty()) {
        val rEnd = writeActBlock(
            sheet, 12, "Социальные услуги", socLines, act.visitsCount, capCents,
            th, tdL, td, tdNum, itogL, itogC, itogMoney,
        )
        writeActSignatures(sheet, rEnd, settings, workerFio, signL, signC)
        rowPointer = rEnd + 3
    }

    // Paid blocks pass null visits and null cap, so they get no visits row and no cost row, and
    // their total is not limited. Each call advances rowPointer to the row after its total.
    val overLines = collectActLines(act, ActBlock.ABOVE_NORM)
    if (overLines.isNotEmpty()) {
        rowPointer = writeActBlock(
            sheet, rowPointer,
            "Дополнительные социальные услуги сверх нормативов социальных услуг",
            overLines, null, null, th, tdL, td, tdNum, itogL, itogC, itogMoney,
        )
    }
    val addLines = collectActLines(act, ActBlock.ADDITIONAL)
    if (addLines.isNotEmpty()) {
        rowPointer = writeActBlock(
            sheet, rowPointer, "Дополнительные услуги",
            addLines, null, null, th, tdL, td, tdNum, itogL, itogC, itogMoney,
        )
    }

    // Totals use the raw lines, not the grouped rows; grouping only adds amounts and counts, so
    // the sums match the tables. Social money goes through socialPayableCents with capCents.
    val socialPayable = act.linesByBlock[ActBlock.SOCIAL].orEmpty().sumOf { it.amountCents }
    val socialTimes = act.linesByBlock[ActBlock.SOCIAL].orEmpty().sumOf { it.times }
    val socialBudget = RecipientPaymentRules.socialPayableCents(socialPayable, capCents)
    val extra = (act.linesByBlock[ActBlock.ABOVE_NORM].orEmpty() + act.linesByBlock[ActBlock.ADDITIONAL].orEmpty())
    val extraMoneyCents = extra.sumOf { it.amountCents }
    val extraTimes = extra.sumOf { it.times }
    // The two paid-total rows appear only when a paid table was drawn; otherwise ВСЕГО takes their
    // place directly.
    val hasAnyExtra = overLines.isNotEmpty() || addLines.isNotEmpty()
    if (hasAnyExtra) {
        sheet.mergedText("A$rowPointer:C$rowPointer", "Итого за дополнительные платные:", itogL)
        sheet.number(rowPointer, 4, extraTimes.toDouble(), itogC)
        sheet.number(rowPointer, 5, extraTimes.toDouble(), itogC)
        sheet.number(rowPointer, 6, extraMoneyCents / 100.0, itogMoney)
        sheet.mergedText("A${rowPointer + 1}:C${rowPointer + 1}", "ИТОГО:", itogL)
        sheet.number(rowPointer + 1, 4, extraTimes.toDouble(), itogC)
        sheet.number(rowPointer + 1, 5, extraTimes.toDouble(), itogC)
        sheet.number(rowPointer + 1, 6, extraMoneyCents / 100.0, itogMoney)
        rowPointer += 2
    }
    // The grand total adds the social amount from socialPayableCents to the uncapped paid amount.
    // Plan and fact show the same count.
    sheet.mergedText("A$rowPointer:C$rowPointer", "ВСЕГО:", itogL)
    sheet.number(rowPointer, 4, (socialTimes + extraTimes).toDouble(), itogC)
    sheet.number(rowPointer, 5, (socialTimes + extraTimes).toDouble(), itogC)
    sheet.number(rowPointer, 6, (socialBudget + extraMoneyCents) / 100.0, itogMoney)
    // One blank row is left between ВСЕГО and the final signatures.
    writeActSignatures(sheet, rowPointer + 2, settings, workerFio, signL, signC)

    // The print area runs to the last written row so the signatures are printed, scaled to fit one
    // page.
    sheet.pageSetup(
        landscape = false, fitToWidth = 1, fitToHeight = 1,
        printArea = "A1:F${sheet.lastRow()}",
    )
}

private fun writeActBlock(
    sheet: XlsxSheet,
    startRow: Int,
    caption: String,
    lines: List<ActLine>,
    planVisits: Int?,
    cap: Long?,
    th: XlsxStyle,
    tdL: XlsxStyle,
    td: XlsxStyle,
    tdNum: XlsxStyle,
    itogL: XlsxStyle,
    itogC: XlsxStyle,
    itogMoney: XlsxStyle,
): Int {
    var row = startRow
    sheet.mergedText("A$row:A${row + 1}", caption, th)
    sheet.mergedText("B$row:B${row + 1}", "Объем работ", th)
    sheet.mergedText(
        "C$row:C${row + 1}",
        "Стоимость одной услуги, руб.",
        th,
    )
    // Only "план" and "факт" sit under this merge; the other header cells span both rows.
    sheet.mergedText("D$row:E$row", "Количество услуг в месяц", th)
    sheet.mergedText("F$row:F${row + 1}", "Сумма к оплате, руб. коп.", th)
    sheet.text(row + 1, 4, "план", th)
    sheet.text(row + 1, 5, "факт", th)
    row += 2
    // A non-null planVisits marks the social block and adds a visits row, whose empty amount cell
    // keeps its bordered style so the grid stays closed.
    if (planVisits != null) {
        sheet.mergedText(
            "A$row:C$row",
            "Всего посещений",
            XlsxStyle(fontSize = 10.0, align = XlsxAlign.LEFT, border = true),
        )
        sheet.number(row, 4, planVisits.toDouble(), td)
        sheet.number(row, 5, planVisits.toDouble(), td)
        sheet.blank(row, 6, td)
        row += 1
    }
    lines.forEach { l ->
        sheet.text(row, 1, l.name, tdL)
        // Volume is the summed quantity for area or length units and 1 for everything else.
        sheet.number(row, 2, l.volume, td)
        sheet.number(row, 3, l.priceCents / 100.0, tdNum)
        sheet.number(row, 4, l.times.toDouble(), td)
        sheet.number(row, 5, l.times.toDouble(), td)
        sheet.number(row, 6, l.amountCents / 100.0, tdNum)
        row += 1
    }
    val sumTimes = lines.sumOf { it.times }
    val sumMoney = lines.sumOf { it.amountCents }
    // A non-null cap adds a "Стоимость услуг" row with the full uncapped sum before the payable
    // row.
    if (cap != null) {
        sheet.mergedText("A$row:C$row", "Стоимость услуг", itogL)
        sheet.number(row, 4, sumTimes.toDouble(), itogC)
        sheet.number(row, 5, sumTimes.toDouble(), itogC)
        sheet.number(row, 6, sumMoney / 100.0, itogMoney)
        row += 1
    }
    // With a cap the payable amount is the smaller value: 5000.00 of services against a 3500.00
    // cap prints 3500.00, while 3000.00 prints unchanged.
    val payable = if (cap == null) sumMoney else minOf(sumMoney, cap)
    // The label tells the social total, "к оплате", from a paid block's plain total.
    sheet.mergedText(
        "A$row:C$row",
        if (planVisits != null) "ИТОГО К ОПЛАТЕ:" else "ИТОГО:",
        itogL,
    )
    sheet.number(row, 4, sumTimes.toDouble(), itogC)
    sheet.number(row, 5, sumTimes.toDouble(), itogC)
    sheet.number(row, 6, payable / 100.0, itogMoney)
    return row + 1
}

private fun writeActSignatures(
    sheet: XlsxSheet,
    row: Int,
    settings: AppSettingsEntity?,
    workerFio: String,
    signL: XlsxStyle,
    signC: XlsxStyle,
) {
    // Each signature cell holds a title and an underline on two lines; the 34-pt row height set at
    // the end leaves room for both.
    sheet.text(row, 1, "Получатель соц. услуг\n______________", signL)
    sheet.mergedText(
        "B$row:D$row",
        "Социальный работник\n___________ ${Fio.short(workerFio.ifBlank { " " })}",
        signC,
    )
    // A null settings object or a missing manager name gives an empty string, which prints as a
    // space after the underline.
    val managerName = settings?.managerName.orEmpty()
    sheet.mergedText(
        "E$row:F$row",
        "Зав. отделением\n_____ ${if (managerName.isNotBlank()) Fio.short(managerName) else " "}",
        signC,
    )
    sheet.rowHeight(row, 34.0)
}
