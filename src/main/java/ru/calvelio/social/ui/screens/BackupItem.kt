/*
 * Shows the backup settings row. A tap only writes BACKUP into the shared dialog state, so the
 * composable that observes that state decides which dialog to show and when to clear it.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Резервное копирование и восстановление данных. */
internal class BackupItem(private val dialog: MutableState<SettingsDialog?>) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        SettingsRow(
            icon = Icons.Default.Backup,
            title = "Резервные копии",
            subtitle = "Сохранить копию или восстановить данные",
            onClick = { dialog.value = SettingsDialog.BACKUP },
        )
    }
}
