package ru.calvelio.social.ui.xlsx

/** Cell formatting used by the preview. */
data class XlsxPreviewStyle(
    val bold: Boolean = false,
    val italic: Boolean = false,
    val fontSize: Double = 10.0,
    val align: XlsxAlign = XlsxAlign.CENTER,
    val vertical: XlsxAlign = XlsxAlign.CENTER,
    val border: Boolean = false,
    val rotation: Int = 0,
    val wrap: Boolean = true,
    val decimals: Int? = null,
)
