/*
 * Wraps MonthSummaryCard as a lazy-list item. It hands the card the month's calculated lines,
 * visit count and social cap, and wires its previous and next buttons to shift the shared
 * monthState by one month.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.YearMonth
import ru.calvelio.social.domain.model.CalculatedLine

internal class MonthSummaryItem(
    private val monthLines: List<CalculatedLine>,
    private val monthVisits: Int,
    private val socialCapCents: Long,
    private val monthState: MutableState<YearMonth>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // YearMonth arithmetic rolls the year, so stepping back from January lands on December of
        // the previous year.
        MonthSummaryCard(
            month = monthState.value,
            monthLines = monthLines,
            monthVisits = monthVisits,
            socialCapCents = socialCapCents,
            onPreviousMonth = { monthState.value = monthState.value.minusMonths(1) },
            onNextMonth = { monthState.value = monthState.value.plusMonths(1) }
        )
    }
}
