package ru.calvelio.social.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/**
 * This only raises the flag. Nothing here sets it back to false, so whoever holds the state closes
 * the dialog.
 */
@Composable
internal fun PurchaseEnterCodeButton(showCodeDialog: MutableState<Boolean>) {
    OutlinedButton(onClick = { showCodeDialog.value = true }, modifier = Modifier.fillMaxWidth()) {
        Text("Ввести код")
    }
}
