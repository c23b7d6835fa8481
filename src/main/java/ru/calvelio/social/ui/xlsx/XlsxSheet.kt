/*
 * Collects the cells, column and row sizing, merges and print settings of one worksheet, then
 * serialises them as SpreadsheetML worksheet XML. Cells are stored by row and then by column in
 * sorted maps, so `toXml` emits rows and cells in ascending order without any extra sorting. The
 * setters only record values, and nothing is rendered until `toXml` is called. Style objects
 * become numeric ids through the shared `styles` registry at the moment each cell is written.
 */
package ru.calvelio.social.ui.xlsx

import java.util.Locale
import java.util.TreeMap

internal class XlsxSheet(
    val name: String,
    private val styles: XlsxStyles,
) {
    /**
     * Row number maps to a column-to-cell map. `put` is the only writer, so every inner map holds
     * at least one cell, which `dimensionRef` relies on.
     */
    internal val rows = TreeMap<Int, TreeMap<Int, XlsxCell>>()
    internal val columnWidths = mutableMapOf<Int, Double>()
    internal val hiddenColumns = mutableSetOf<Int>()
    internal val rowHeights = mutableMapOf<Int, Double>()
    internal val hiddenRows = mutableSetOf<Int>()
    /**
     * Ranges are stored as given, without validation, and each entry becomes one `mergeCell`,
     * duplicates included.
     */
    internal val merges = mutableListOf<String>()

    /**
     * A value of 0 for both freeze fields means no frozen pane is written.
     */
    internal var freezeCols: Int = 0
    internal var freezeRows: Int = 0
    internal var fitToWidth: Int = 1
    internal var fitToHeight: Int = 1
    internal var landscape: Boolean = false
    internal var horizontallyCentered: Boolean = false
    internal var printScale: Int? = null
    internal var pageBreakColumn: Int? = null

    fun columnWidth(col: Int, width: Double) { columnWidths[col] = width }
    fun hideColumn(col: Int) { hiddenColumns += col }
    fun rowHeight(row: Int, height: Double) { rowHeights[row] = height }
    fun hideRow(row: Int) { hiddenRows += row }
    fun merge(range: String) { merges += range }

    /**
     * Text in the top-left cell of [range], styled blanks over the rest (so borders print), and
     * the merge; a one-cell range such as "D7:D7" is written without a merge.
     */
    fun mergedText(range: String, text: String, style: XlsxStyle) {
        // A range without ':' gives the same cell on both sides, because `substringBefore` and
        // `substringAfter` return the whole string when the delimiter is missing.
        val (r1, c1) = parseCellName(range.substringBefore(':'))
        val (r2, c2) = parseCellName(range.substringAfter(':'))
        for (row in r1..r2) for (col in c1..c2) blank(row, col, style)
        // The text is written after the blanks so that it overwrites the blank already placed at
        // the top-left cell.
        text(r1, c1, text, style)
        if (r1 != r2 || c1 != c2) merge(range)
    }

    fun text(row: Int, col: Int, value: String?, style: XlsxStyle = XlsxStyle()) = put(row, col, XlsxCell(
        text = value,
        style = styles.idOf(style),
    ))

    fun number(row: Int, col: Int, value: Double, style: XlsxStyle = XlsxStyle()) = put(row, col, XlsxCell(
        number = String.format(Locale.US, "%.2f", value).trimEnd('0').trimEnd('.').ifEmpty { "0" },
        style = styles.idOf(style),
    ))

    fun number(row: Int, col: Int, value: Int, style: XlsxStyle = XlsxStyle()) =
        number(row, col, value.toDouble(), style)

    fun blank(row: Int, col: Int, style: XlsxStyle = XlsxStyle()) = put(row, col, XlsxCell(
        style = styles.idOf(style),
    ))

    /**
     * Returns 1 for an empty sheet, even though no row 1 exists.
     */
    fun lastRow(): Int = if (rows.isEmpty()) 1 else rows.lastKey()

    /**
     * Every parameter left out resets its field to its default, so calling this again clears
     * earlier freeze or centering settings. It does not touch `printScale`.
     */
    fun pageSetup(
        landscape: Boolean,
        fitToWidth: Int = 1,
        fitToHeight: Int = 1,
        printArea: String? = null,
        printTitleCols: String? = null,
        freezeCols: Int = 0,
        freezeRows: Int = 0,
        horizontallyCentered: Boolean = false,
    ) {
        this.landscape = landscape
        this.fitToWidth = fitToWidth
        this.fitToHeight = fitToHeight
        this.printArea = printArea
        this.printTitleCols = printTitleCols
        this.freezeCols = freezeCols
        this.freezeRows = freezeRows
        this.horizontallyCentered = horizontallyCentered
    }

    internal var printArea: String? = null
    internal var printTitleCols: String? = null

    fun scalePrint(scale: Int, pageBreakAfterColumn: Int? = null) {
        // Setting a scale switches `toXml` from fit-to-page to a fixed percentage, after which
        // `fitToWidth` and `fitToHeight` are no longer written.
        printScale = scale.coerceIn(20, 100)
        pageBreakColumn = pageBreakAfterColumn?.coerceAtLeast(1)
    }

    private fun put(row: Int, col: Int, cell: XlsxCell) {
        // Writing a second time to the same row and column replaces the earlier cell.
        require(row >= 1 && col >= 1) { "Координаты начинаются с 1" }
        rows.getOrPut(row) { TreeMap() }[col] = cell
    }

    /**
     * Elements are appended in the sequence the SpreadsheetML worksheet schema requires, so moving
     * a block can make the file invalid.
     */
    internal fun toXml(): String = buildString {
        append("""<?xml version="1.0" encoding="UTF-8" standalone="yes"?>""")
        append("""<worksheet xmlns="http://schemas.openxmlformats.org/spreadsheetml/2006/main">""")
        if (printScale == null) {
            append("""<sheetPr><pageSetUpPr fitToPage="1"/></sheetPr>""")
        } else {
            append("""<sheetPr/>""")
        }
        append("""<dimension ref="${dimensionRef()}"/>""")
        append("""<sheetViews><sheetView showGridLines="0" workbookViewId="0">""")
        if (freezeCols > 0 || freezeRows > 0) {
            // For example, freezeRows = 2 and freezeCols = 1 place the first scrollable cell at
            // row 3, column 2.
            val topLeftCell = cellName(freezeRows + 1, freezeCols + 1)
            append("""<pane xSplit="$freezeCols" ySplit="$freezeRows" topLeftCell="$topLeftCell" activePane="bottomRight" state="frozen"/>""")
        }
        append("</sheetView></sheetViews>")
        append("""<sheetFormatPr defaultRowHeight="15"/>""")
        appendColumns()
        append("<sheetData>")
        appendRows()
        append("</sheetData>")
        if (merges.isNotEmpty()) {
            append("""<mergeCells count="${merges.size}">""")
            merges.forEach { append("""<mergeCell ref="$it"/>""") }
            append("</mergeCells>")
        }
        if (horizontallyCentered) {
            append("""<printOptions horizontalCentered="1"/>""")
        }
        append("""<pageMargins left="0.2" right="0.2" top="0.2" bottom="0.2" """)
        append("""header="0.15" footer="0.15"/>""")
        // In the SpreadsheetML paper-size codes, 9 is A4.
        append("""<pageSetup paperSize="9" orientation="${if (landscape) "landscape" else "portrait"}"""")
        if (printScale == null) {
            append(""" fitToWidth="$fitToWidth" fitToHeight="$fitToHeight"/>""")
        } else {
            append(""" scale="$printScale"/>""")
        }
        pageBreakColumn?.let {
            append("""<colBreaks count="1" manualBreakCount="1"><brk id="$it" min="0" max="16383" man="1"/></colBreaks>""")
        }
        append("</worksheet>")
    }

    private fun StringBuilder.appendColumns() {
        // A column that is hidden but has no width still gets a `col` element, just without a
        // width.
        val allColumns = (columnWidths.keys + hiddenColumns).distinct().sorted()
        if (allColumns.isEmpty()) return
        append("<cols>")
        allColumns.forEach { col ->
            append("""<col min="$col" max="$col"""")
            columnWidths[col]?.let { append(""" width="${formatDouble(it)}" customWidth="1"""") }
            if (col in hiddenColumns) append(""" hidden="1"""")
            append("/>")
        }
        append("</cols>")
    }

    private fun StringBuilder.appendRows() {
        // Rows that only carry a height or a hidden flag are still written, as empty `row`
        // elements.
        val allRows = (rows.keys + rowHeights.keys + hiddenRows).distinct().sorted()
        allRows.forEach { row ->
            append("""<row r="$row"""")
            rowHeights[row]?.let { append(""" ht="${formatDouble(it)}" customHeight="1"""") }
            if (row in hiddenRows) append(""" hidden="1"""")
            val cells = rows[row]
            if (cells.isNullOrEmpty()) {
                append("/>")
            } else {
                append(">")
                cells.forEach { (col, cell) -> appendCell(row, col, cell) }
                append("</row>")
            }
        }
    }

    private fun StringBuilder.appendCell(row: Int, col: Int, cell: XlsxCell) {
        append("""<c r="${cellName(row, col)}" s="${cell.style}"""")
        when {
            // Text takes precedence over a number. It is written as an inline string, so no
            // shared-strings table is needed. `xml:space="preserve"` keeps leading and trailing
            // spaces.
            cell.text != null -> {
                append(""" t="inlineStr"><is><t xml:space="preserve">""")
                append(escapeXml(cell.text))
                append("</t></is></c>")
            }
            cell.number != null -> {
                append(">")
                // The number string is inserted as is; `number` has already formatted it.
                append("<v>${cell.number}</v></c>")
            }
            else -> append("/>")
        }
    }

    private fun dimensionRef(): String {
        if (rows.isEmpty()) return "A1"
        val firstRow = rows.firstKey()
        val lastRow = rows.lastKey()
        // The bounding box takes the lowest first column and the highest last column across all
        // rows, since each row can span a different range.
        val firstCol = rows.values.minOf { it.firstKey() }
        val lastCol = rows.values.maxOf { it.lastKey() }
        return if (firstRow == lastRow && firstCol == lastCol) {
            cellName(firstRow, firstCol)
        } else {
            "${cellName(firstRow, firstCol)}:${cellName(lastRow, lastCol)}"
        }
    }
}
