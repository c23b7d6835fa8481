package ru.calvelio.social.ui.xlsx

/**
 * Оформление ячейки. Вертикаль использует тот же [XlsxAlign], что и предпросмотр:
 * LEFT — по верху, RIGHT — по низу.
 */
internal data class XlsxStyle(
    val bold: Boolean = false,
    val fontSize: Double = 11.0,
    val align: XlsxAlign = XlsxAlign.CENTER,
    val vAlign: XlsxAlign = XlsxAlign.CENTER,
    val border: Boolean = true,
    val wrap: Boolean = true,
    val rotation: Int = 0,
    val numberFormat: String? = null,
)
