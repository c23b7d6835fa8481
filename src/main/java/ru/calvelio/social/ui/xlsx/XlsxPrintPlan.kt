package ru.calvelio.social.ui.xlsx

/** Print settings for a sheet. */
data class XlsxPrintPlan(
    val headerEndColumn: Int,
    val scale: Int,
    val pageBreakColumn: Int?,
)

// Printable width of an A4 landscape page with the sheet's 0.2" margins, in pixels at 96 dpi.
private const val PAGE_WIDTH_PX = (11.69 - 0.4) * 96
// Below this fit-to-width scale the table is split into two pages instead of being shrunk further.
private const val MIN_SINGLE_PAGE_SCALE = 60
// Columns A:B are repeated on every printed page.
private const val TITLE_COLUMNS = 2

/**
 * План печати широкой таблицы на A4 альбомной: масштаб по ширине, а если он
 * получается слишком мелким — разрыв страниц по колонке, при котором обе части
 * (вторая — с повтором колонок A:B) умещаются в одном масштабе. Заголовок
 * объединяется до последней колонки первой страницы.
 */
internal fun planPrint(sheet: XlsxSheet, lastColumn: Int, @Suppress("UNUSED_PARAMETER") lastRow: Int): XlsxPrintPlan {
    // Excel's column width in characters is about 7 px per character plus 5 px of padding.
    fun px(col: Int): Double =
        if (col in sheet.hiddenColumns) 0.0 else (sheet.columnWidths[col] ?: 8.43) * 7 + 5
    fun scaleFor(widthPx: Double): Int = (PAGE_WIDTH_PX / widthPx * 100).toInt().coerceIn(20, 100)

    val total = (1..lastColumn).sumOf { px(it) }
    val single = scaleFor(total)
    if (single >= MIN_SINGLE_PAGE_SCALE || lastColumn <= TITLE_COLUMNS + 1) {
        return XlsxPrintPlan(headerEndColumn = lastColumn, scale = single, pageBreakColumn = null)
    }
    val titles = (1..TITLE_COLUMNS).sumOf { px(it) }
    // The break goes after the column that makes the wider of the two pages as narrow as possible.
    val breakColumn = (TITLE_COLUMNS + 1 until lastColumn).minBy { k ->
        maxOf((1..k).sumOf { px(it) }, titles + (k + 1..lastColumn).sumOf { px(it) })
    }
    val widest = maxOf(
        (1..breakColumn).sumOf { px(it) },
        titles + (breakColumn + 1..lastColumn).sumOf { px(it) },
    )
    return XlsxPrintPlan(headerEndColumn = breakColumn, scale = scaleFor(widest), pageBreakColumn = breakColumn)
}
