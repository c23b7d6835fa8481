/*
 * Settings list row that asks for the device code dialog by writing DEVICE_CODE into the shared
 * dialog state.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.DeviceCodeItem(dialog: MutableState<SettingsDialog?>) {
    // The click only sets the state; whichever code observes that state shows the dialog.
    SettingsRow(
        icon = Icons.Default.Info,
        title = "Код устройства",
        subtitle = "Для привязки лицензии и перевыпуска кода",
        onClick = { dialog.value = SettingsDialog.DEVICE_CODE },
    )
}
