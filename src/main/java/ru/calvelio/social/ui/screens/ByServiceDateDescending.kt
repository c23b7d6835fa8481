package ru.calvelio.social.ui.screens

import ru.calvelio.social.domain.model.CalculatedLine

/**
 * Сортировка строк услуг: по дате оказания, новые сверху.
 */
internal class ByServiceDateDescending : Comparator<CalculatedLine> {
    /**
     * Arguments are swapped for newest-first order.
     */
    override fun compare(a: CalculatedLine, b: CalculatedLine): Int =
        compareValues(b.serviceDate, a.serviceDate)
}
