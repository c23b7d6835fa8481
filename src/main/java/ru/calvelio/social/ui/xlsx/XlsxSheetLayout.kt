package ru.calvelio.social.ui.xlsx

const val PREVIEW_FONT_SCALE = 1.15f

internal data class ColumnLayout(
    val width: Double = 8.43,
    val hidden: Boolean = false,
)

internal data class RowLayout(
    val height: Double? = null,
    val hidden: Boolean = false,
    val spacer: Boolean = false,
)

/**
 * When both text and number are set, only the text is written.
 */
internal data class XlsxCell(
    val text: String? = null,
    val number: String? = null,
    val style: Int = 0,
)

// Packs the row into the high 32 bits and the column into the low 32 bits.
fun cellKey(row: Int, column: Int): Long =
    (column.toLong() and 0xffffffffL) or (row.toLong() shl 32)
