/*
 * Builds the pixel grid for a sheet preview from sheet data, zoom and a caller-supplied text
 * height measure. Hidden rows and columns get no slot. Widths and heights become cumulative
 * offsets. Merges become spans counted in visible cells, and their swallowed cells are dropped.
 * Each row takes its explicit height or an estimate from wrapped text. The merge lookup used for
 * height estimation is keyed by sheet numbers; every other key uses visible indices.
 */
package ru.calvelio.social.ui.xlsx

/**
 * Геометрия сетки уровня листа: положения столбцов и строк, высота автоподбора,
 * видимые ячейки и их объединения.
 */
internal class SheetLayout(
    val columnX: FloatArray,
    val rowY: FloatArray,
    val columnIndex: Map<Int, Int>,
    val rowIndex: Map<Int, Int>,
    val spans: Map<Long, IntArray>,
    val occupied: Set<Long>,
    val cells: List<XlsxPreviewCell>,
    val width: Float,
    val height: Float
) {
    companion object {
        /**
         * measureHeight gets the text, its style and the available box width, and must return the
         * height that text needs.
         */
        fun build(
            sheet: XlsxPreviewSheet,
            zoom: Float,
            measureHeight: (String, XlsxPreviewStyle, Float) -> Float
        ): SheetLayout {
            // Sheet numbers start at 1, and hidden rows and columns are skipped, so visible index
            // 0 is the first shown column or row.
            val visibleColumns = (1..sheet.lastColumn).filter { it !in sheet.hiddenColumns }
            val visibleRows = (1..sheet.lastRow).filter { it !in sheet.hiddenRows }
            val columnWidths = FloatArray(visibleColumns.size)
            val columnX = FloatArray(visibleColumns.size + 1)
            visibleColumns.forEachIndexed { index, column ->
                val width = ((sheet.columnWidths[column] ?: 8.43) * 4.5 * zoom).toFloat()
                // A column with no stored width uses 8.43, so at zoom 1 it is 8.43 × 4.5 = 37.935
                // px wide.
                columnWidths[index] = width
                // columnX holds prefix sums, so visible column i runs from columnX[i] to columnX[i
                // + 1].
                columnX[index + 1] = columnX[index] + width
            }
            val columnIndex = visibleColumns.withIndex().associate { (index, column) -> column to index }
            val rowIndex = visibleRows.withIndex().associate { (index, row) -> row to index }
            val occupied = HashSet<Long>()
            // Ширина объединения считается по числу видимых столбцов и строк, а не по разности индексов.
            val spans = HashMap<Long, IntArray>()
            val mergeOfCell = HashMap<Long, XlsxMerge>()
            // A merge whose first row or column is hidden is skipped entirely, with no span, no
            // swallowed cells and no height lookup.
            sheet.merges.forEach { merge ->
                val col = columnIndex[merge.colFrom] ?: return@forEach
                val row = rowIndex[merge.rowFrom] ?: return@forEach
                // For example, a merge over columns 2..5 with column 3 hidden gives colSpan 3; a
                // reversed range gives 0, which is then raised to 1.
                val colSpan =
                    if (merge.colFrom <= merge.colTo) (merge.colFrom..merge.colTo).count { it in columnIndex } else 0
                val rowSpan =
                    if (merge.rowFrom <= merge.rowTo) (merge.rowFrom..merge.rowTo).count { it in rowIndex } else 0
                spans[cellKey(row, col)] = intArrayOf(maxOf(colSpan, 1), maxOf(rowSpan, 1))
                for (mergeRow in merge.rowFrom..merge.rowTo) {
                    for (mergeCol in merge.colFrom..merge.colTo) {
                        mergeOfCell[cellKey(mergeRow, mergeCol)] = merge
                        // Every cell except the top-left one is swallowed, but only visible ones
                        // can be marked.
                        if (mergeRow != merge.rowFrom || mergeCol != merge.colFrom) {
                            val skippedRow = rowIndex[mergeRow] ?: continue
                            val skippedCol = columnIndex[mergeCol] ?: continue
                            occupied.add(cellKey(skippedRow, skippedCol))
                        }
                    }
                }
            }
            val cellsByRow = sheet.cells.groupBy { it.row }
            val rowHeights = FloatArray(visibleRows.size) { index ->
                val row = visibleRows[index]
                sheet.rowHeights[row]?.let { (it * zoom).toFloat() }
                    ?: autoHeight(
                        cellsByRow[row].orEmpty(),
                        columnIndex,
                        columnWidths,
                        mergeOfCell,
                        (sheet.defaultRowHeight * zoom).toFloat(),
                        zoom,
                        measureHeight
                    )
            }
            val rowY = FloatArray(visibleRows.size + 1)
            visibleRows.indices.forEach { index -> rowY[index + 1] = rowY[index] + rowHeights[index] }
            // Видимые ячейки: в видимых строках и столбцах, не поглощенные объединением.
            val visibleCells = sheet.cells.filter { cell ->
                val col = columnIndex[cell.col] ?: return@filter false
                val row = rowIndex[cell.row] ?: return@filter false
                // Swallowed cells are removed here, so only a merge's anchor remains.
                cellKey(row, col) !in occupied
            }
            // This set, not occupied, is what the layout exposes as occupied: grid positions under
            // a nonblank cell or its span.
            val filled = HashSet<Long>()
            visibleCells.forEach { cell ->
                if (cell.text.isBlank()) return@forEach
                val col = columnIndex[cell.col] ?: return@forEach
                val row = rowIndex[cell.row] ?: return@forEach
                val span = spans[cellKey(row, col)] ?: intArrayOf(1, 1)
                for (rowSpan in 0 until span[1]) {
                    for (colSpan in 0 until span[0]) {
                        val coveredRow = row + rowSpan
                        val coveredCol = col + colSpan
                        // Spans are clipped so that positions past the last visible row or column
                        // are not added.
                        if (coveredRow <= rowIndex.size - 1 && coveredCol <= columnIndex.size - 1) {
                            filled.add(cellKey(coveredRow, coveredCol))
                        }
                    }
                }
            }
            return SheetLayout(
                columnX, rowY, columnIndex, rowIndex, spans, filled, visibleCells,
                columnX.lastOrNull() ?: 0f,
                rowY.lastOrNull() ?: 0f
            )
        }

        /** Высота строки без явного размера; переносимый по словам текст считается на всю ширину объединения. */
        private fun autoHeight(
            cells: List<XlsxPreviewCell>,
            columnIndex: Map<Int, Int>,
            columnWidths: FloatArray,
            mergeOfCell: Map<Long, XlsxMerge>,
            defaultHeight: Float,
            zoom: Float,
            measureHeight: (String, XlsxPreviewStyle, Float) -> Float
        ): Float {
            var height = defaultHeight
            for (cell in cells) {
                // Every cell in the row raises the height to fit one line of its font, even if it
                // is blank, unwrapped or in a hidden column.
                val barHeight = cell.style.fontSize.toFloat() * zoom * PREVIEW_FONT_SCALE * 1.3f + 2f
                if (height < barHeight) height = barHeight
                if (cell.text.isBlank() || !cell.style.wrap || cell.style.rotation != 0) continue
                val merge = mergeOfCell[cellKey(cell.row, cell.col)]
                // Text in a merge over several rows never stretches a single row.
                if (merge != null && merge.rowTo > merge.rowFrom) continue
                val col = columnIndex[cell.col] ?: continue
                val colSpan = if (merge != null) {
                    (merge.colFrom..merge.colTo).count { it in columnIndex }.coerceAtLeast(1)
                } else {
                    1
                }
                // The box is the sum of the merge's visible column widths less 4 px; getOrElse
                // counts columns past the grid as 0.
                val boxWidth = (0 until colSpan).fold(0f) { sum, offset -> sum + columnWidths.getOrElse(col + offset) { 0f } } -
                    4f
                if (boxWidth <= 1f) continue
                val charWidth = cell.style.fontSize.toFloat() * zoom * 0.6f
                val explicitBreaks = cell.text.contains('\n')
                // At 0.6 × font size per character, font 10 at zoom 1 gives 6 px per character, so
                // five characters fit one default column (33.935 px) and six go to measureHeight.
                val unwrapped = cell.text.length * charWidth <= boxWidth && !explicitBreaks
                if (unwrapped) continue
                // The measured height gets 4 px of padding, and the tallest cell wins.
                val need = measureHeight(cell.text, cell.style, boxWidth) + 4f
                if (height < need) height = need
            }
            return height
        }
    }
}
