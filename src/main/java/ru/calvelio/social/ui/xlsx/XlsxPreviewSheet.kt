/*
 * Holds one sheet's preview data: its cells, merges, column widths and row heights by index,
 * hidden rows and columns, and extent.
 */
package ru.calvelio.social.ui.xlsx

data class XlsxPreviewSheet(
    val name: String,
    val cells: List<XlsxPreviewCell>,
    val merges: List<XlsxMerge>,
    val columnWidths: Map<Int, Double>,
    val rowHeights: Map<Int, Double>,
    val hiddenColumns: Set<Int>,
    val hiddenRows: Set<Int>,
    val lastRow: Int,
    val lastColumn: Int,
    val defaultRowHeight: Double,
    val landscape: Boolean,
)
