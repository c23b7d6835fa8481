package ru.calvelio.social.data.demo

/** Результат сухого парсинга демо. */
data class DemoPreview(
    val data: DemoFileDto,
    val lines: List<String>,
    val warnings: List<String>,
)
