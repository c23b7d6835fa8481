package ru.calvelio.social.data.demo

/** DTO демо-файла. */
data class DemoFileDto(
    val demo: Boolean = false,
    val version: Int = 1,
    val workerFio: String? = null,
    val settings: DemoSettingsDto? = null,
    val recipients: List<DemoRecipientDto> = emptyList(),
    val visits: List<DemoVisitDto> = emptyList(),
)
