/*
 * Draws a two-tab row whose selection lives in the shared tabState, with index 0 for visits and 1
 * for the summary.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

internal class VisitTabsItem(
    private val tabState: MutableIntState
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Clicking a tab writes its index into tabState, which moves the indicator and lets any
        // reader of tabState switch content.
        TabRow(selectedTabIndex = tabState.intValue) {
            Tab(selected = tabState.intValue == 0, onClick = { tabState.intValue = 0 }, text = { Text("Посещения") })
            Tab(selected = tabState.intValue == 1, onClick = { tabState.intValue = 1 }, text = { Text("Сводка") })
        }
    }
}
