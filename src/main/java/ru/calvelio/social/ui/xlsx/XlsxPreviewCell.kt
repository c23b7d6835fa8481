package ru.calvelio.social.ui.xlsx

/** A single cell of the preview. */
data class XlsxPreviewCell(
    val row: Int,
    val col: Int,
    val text: String,
    val style: XlsxPreviewStyle,
)
