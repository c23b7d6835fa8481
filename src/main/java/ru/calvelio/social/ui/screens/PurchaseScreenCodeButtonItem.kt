/*
 * Draws a full-width outlined button that asks the caller, through onShowChange, to show code
 * entry.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun EnterCodeRow(show: Boolean, onShowChange: (Boolean) -> Unit) {
    // Each tap passes true and never false, so hiding the entry again is left to the caller.
    OutlinedButton(onClick = { onShowChange(true) }, modifier = Modifier.fillMaxWidth()) {
        Text("Ввести код")
    }
}
