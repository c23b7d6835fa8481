/*
 * Renders one line saying there are no visits yet for the month held in monthState, titled by
 * AppDate.monthTitle.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.YearMonth
import ru.calvelio.social.util.AppDate

internal class EmptyMonthItem(
    private val monthState: MutableState<YearMonth>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Reading monthState.value here makes the text recompose whenever the month changes.
        Text("Пока нет посещений за ${AppDate.monthTitle(monthState.value)}", style = MaterialTheme.typography.bodyMedium)
    }
}
