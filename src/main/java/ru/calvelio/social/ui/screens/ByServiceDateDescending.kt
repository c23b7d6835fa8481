package ru.calvelio.social.ui.screens

import ru.calvelio.social.domain.model.CalculatedLine

/**
 * Сортировка строк услуг: по дате оказания, новые сверху.
 */
internal class ByServiceDateDescending<T> : Comparator<T> {
    /**
     * Arguments are swapped for newest-first order; other element types throw ClassCastException.
     */
    override fun compare(a: T, b: T): Int =
        compareValues(
            (b as CalculatedLine).serviceDate,
            (a as CalculatedLine).serviceDate,
        )
}
