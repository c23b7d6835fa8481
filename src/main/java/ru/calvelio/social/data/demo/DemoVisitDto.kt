package ru.calvelio.social.data.demo

/** Одно посещение: получатель + номер дня + набор услуг. */
data class DemoVisitDto(
    val recipient: String = "",
    val day: Int = 1,
    val services: List<DemoServiceDto> = emptyList()
)
