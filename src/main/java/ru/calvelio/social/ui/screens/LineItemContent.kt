/*
 * Renders one service-line card per lazy-list index; tapping delete only stores that line in the
 * shared deleteTarget state, leaving removal to whoever reads it.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ru.calvelio.social.domain.model.CalculatedLine

/**
 * `items(...) { index -> ... }` для [RecipientDetailScreen]: рендер [ServiceLineCard];
 * удаление помечает строку как цель подтверждения в [deleteTarget].
 */
internal class LineItemContent(
    private val items: List<CalculatedLine>,
    private val deleteTarget: MutableState<CalculatedLine?>,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // The index must come from this same list, or this throws.
        val line = items[index]
        // Keyed on line, so the callback is recreated only when the line changes.
        val onDelete = remember(line) { { deleteTarget.value = line } }
        ServiceLineCard(line, onDelete)
    }
}
