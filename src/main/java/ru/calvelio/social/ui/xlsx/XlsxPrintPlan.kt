package ru.calvelio.social.ui.xlsx

/** Print settings for a sheet. */
data class XlsxPrintPlan(
    val headerEndColumn: Int,
    val scale: Int,
    val pageBreakColumn: Int?,
)
