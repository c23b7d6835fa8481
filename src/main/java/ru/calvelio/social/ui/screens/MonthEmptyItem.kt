package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.YearMonth
import ru.calvelio.social.util.AppDate

/**
 * Lazy-блок-«пустота» для [RecipientDetailScreen]: сообщение о том, что за выбранный месяц
 * услуг ещё нет.
 *
 * @param monthState состояние выбранного месяца; блок читает `.value` напрямую.
 */
internal class MonthEmptyItem(
    private val monthState: MutableState<YearMonth>,
) {
    /**
     * Reading .value inside this composable subscribes the item to the month state, so the title
     * recomposes when the selected month changes.
     */
    @Composable
    fun LazyItemScope.invoke() {
        Text("Пока нет услуг за ${AppDate.monthTitle(monthState.value)}", style = MaterialTheme.typography.bodyMedium)
    }
}
