/*
 * Renders the device-code section: a title, a short note, then a row holding the formatted code
 * and a copy button. The copy button places the raw code on the caller's clipboard and confirms
 * with a snackbar launched in the caller's scope, because showSnackbar suspends and cannot run
 * directly in a click handler.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.calvelio.social.data.security.DeviceCode

@Composable
internal fun DeviceCodeBlock(
    deviceCode: String,
    clipboard: ClipboardManager,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
) {
    Text("Код устройства", style = MaterialTheme.typography.titleMedium)
    Text(
        "Код привязывает лицензию к этому телефону. Его можно сообщить поддержке при перевыпуске.",
        style = MaterialTheme.typography.bodySmall,
    )
    // Centering keeps the icon level with the code text inside the row.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Formatting applies only to what is shown; weight(1f) gives the text the row's free
        // width, so the icon stays at the end.
        Text(
            DeviceCode.format(deviceCode),
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
        )
        // Copies the raw (unformatted) code
        IconButton(onClick = {
            clipboard.setText(AnnotatedString(deviceCode))
            scope.launch { snackbar.showSnackbar("Код устройства скопирован") }
        }) {
            Icon(Icons.Filled.ContentCopy, contentDescription = "Скопировать код устройства")
        }
    }
}
