/*
 * Card for a lazy list that shows the current fio value beside a person icon. Its button asks for
 * the FIO_EDIT dialog by writing to the shared dialog state.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.FioCardItem(
    fio: MutableState<String>,
    dialog: MutableState<SettingsDialog?>,
) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        // Icon, name and button share one row, all centered vertically.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // skip it.
            Icon(Icons.Default.Person, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            // Reading fio.value here makes the card recompose when the name changes. weight(1f)
            // gives the text all width the icon and button leave, which pushes the button to the
            // end.
            Text(
                text = fio.value,
                modifier = Modifier.weight(1f).padding(start = 10.dp),
                style = MaterialTheme.typography.titleMedium,
            )
            // Only the dialog kind is set here; the editing itself happens wherever that dialog is
            // shown.
            OutlinedButton(onClick = { dialog.value = SettingsDialog.FIO_EDIT }) { Text("Изменить") }
        }
    }
}
