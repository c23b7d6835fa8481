package ru.calvelio.social.ui.xlsx

/** Ячейка: текст, число и стиль. */
data class XlsxCell(val text: String?, val number: String?, val style: Int)
