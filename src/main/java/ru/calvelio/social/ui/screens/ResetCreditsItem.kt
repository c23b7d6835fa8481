/*
 * Settings list row that asks for the reset-credits confirmation by writing RESET_CREDITS into the
 * shared dialog state.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.ResetCreditsItem(dialog: MutableState<SettingsDialog?>) {
    // No reset happens on click; this row only sets the dialog state.
    SettingsRow(
        icon = Icons.Default.ReceiptLong,
        title = "Сбросить кредиты и периоды",
        subtitle = "Тестовые данные лицензирования",
        onClick = { dialog.value = SettingsDialog.RESET_CREDITS },
    )
}
