package ru.calvelio.social.data.demo

/** Настройки: территория, отделение, ФИО руководителя, сумма pmRub в рублях. */
data class DemoSettingsDto(
    val territory: String? = null,
    val department: String? = null,
    val managerName: String? = null,
    val pmRub: Double? = null
)
