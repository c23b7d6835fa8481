/*
 * Shows the demo-data settings row. A tap only sets DEMO_DATA in the shared dialog state, and the
 * observer of that state performs the import from the file named in the subtitle.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Science
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Импорт демо-данных для скриншотов. */
private class DemoDataItem(private val dialog: MutableState<SettingsDialog?>) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        SettingsRow(
            icon = Icons.Default.Science,
            title = "Демо-данные для скриншотов",
            subtitle = "Импорт из файла demo-social.json · только для тестов",
            onClick = { dialog.value = SettingsDialog.DEMO_DATA },
        )
    }
}
