/*
 * Shows how many reports are available and opens an explanation dialog when tapped. Both values it
 * needs come from shared state supplied by the caller: it reads the credit count and writes
 * REPORTS_INFO into the dialog slot.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Число доступных отчётов; по нажатию открывается пояснение. */
internal class ReportsInfoItem(
    private val credits: State<Int>,
    private val dialog: MutableState<SettingsDialog?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        SettingsRow(
            icon = Icons.Default.ReceiptLong,
            title = "Доступно отчётов: ${credits.value}",
            subtitle = "Один отчёт — все документы за выбранный период",
            onClick = { dialog.value = SettingsDialog.REPORTS_INFO },
        )
    }
}
