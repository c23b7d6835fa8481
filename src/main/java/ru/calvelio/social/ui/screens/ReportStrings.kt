/*
 * Fixed Russian labels for the report period dialog, kept as compile-time constants.
 */
package ru.calvelio.social.ui.screens

/** Тексты диалога выбора периода отчёта. */
internal object ReportStrings {
    const val periodDialogTitle = "Период отчёта"
    const val periodStartPrefix = "Начало"
    const val periodEndPrefix = "Конец"
    const val periodApply = "Выбрать"
    const val cancel = "Отмена"
}
