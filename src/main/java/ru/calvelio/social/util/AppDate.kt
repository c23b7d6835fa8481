package ru.calvelio.social.util

import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Даты приложения: текущий день в одном поясе и русские названия месяцев. */
object AppDate {
    val zone: ZoneId = ZoneId.of("Europe/Moscow")

    private val dateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy")

    private val monthsNominative = listOf(
        "январь", "февраль", "март", "апрель", "май", "июнь",
        "июль", "август", "сентябрь", "октябрь", "ноябрь", "декабрь",
    )
    private val monthsPrepositional = listOf(
        "январе", "феврале", "марте", "апреле", "мае", "июне",
        "июле", "августе", "сентябре", "октябре", "ноябре", "декабре",
    )
    private val monthsEnglish = listOf(
        "January", "February", "March", "April", "May", "June",
        "July", "August", "September", "October", "November", "December",
    )

    fun today(): LocalDate = LocalDate.now(zone)

    /** 05.03.2025 */
    fun format(date: LocalDate): String = date.format(dateFormat)

    /** «март 2025» */
    fun monthTitle(month: YearMonth): String = "${monthsNominative[month.monthValue - 1]} ${month.year}"

    /** «Март 2025» */
    fun monthTitleCapitalized(month: YearMonth): String = monthTitle(month).replaceFirstChar { it.titlecase() }

    /** «марте» (в марте), без года. */
    fun monthTitlePrepositional(month: YearMonth): String = monthsPrepositional[month.monthValue - 1]

    /** «March_2025», латиницей для имён файлов. */
    fun monthTitleEnglish(month: YearMonth): String = "${monthsEnglish[month.monthValue - 1]}_${month.year}"
}
