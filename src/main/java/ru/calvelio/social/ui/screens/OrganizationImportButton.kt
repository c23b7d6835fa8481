/*
 * Draws a full-width button that asks the given launcher to pick a file, passing a list of
 * accepted MIME types as the launch input.
 */
package ru.calvelio.social.ui.screens

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun OrganizationImportButton(importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>) {
    // Enabled is fixed to false, so the click handler cannot run while this holds; the last type,
    // a wildcard, matches any MIME type.
    Button(
        onClick = {
            importLauncher.launch(
                arrayOf("application/json", "text/plain", "application/octet-stream", "*/*"),
            )
        },
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        enabled = false,
    ) { Text("Загрузить данные из файла (следующим этапом)") }
}
