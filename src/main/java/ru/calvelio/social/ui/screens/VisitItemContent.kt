package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.time.LocalDate
import ru.calvelio.social.domain.model.CalculatedLine

/**
 * `items(...) { (date, lines) -> ... }` для [RecipientDetailScreen]: рендер [VisitCard]
 * для визита с датой и его строками услуг.
 */
internal class VisitItemContent(
    private val items: List<Any>,
    private val onOpenVisit: (LocalDate) -> Unit,
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // Only the Pair class is checked at runtime; its element types are erased.
        val (date, lines) = items[index] as Pair<LocalDate, List<CalculatedLine>>
        // Keyed on callback and date, so the lambda never keeps a stale date.
        val onDate = remember(onOpenVisit, date) { OpenVisitAction(onOpenVisit, date) }
        VisitCard(date, lines, onDate)
    }
}
