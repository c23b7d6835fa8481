package ru.calvelio.social.data.demo

/** Позиция посещения: код услуги и количество. */
data class DemoServiceDto(
    val code: String = "",
    val qty: Int = 1
)
