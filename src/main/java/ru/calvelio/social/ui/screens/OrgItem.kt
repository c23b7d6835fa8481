/*
 * Shows the organization and documents settings row. Its click goes unchanged to the caller's
 * onOpenOrg callback, and this class holds no state of its own.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.runtime.Composable

/** Переход в раздел «Организация и документы». */
internal class OrgItem(private val onOpenOrg: () -> Unit) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        SettingsRow(
            icon = Icons.Default.Business,
            title = "Организация и документы",
            subtitle = "Организация, подписи и П/М для актов и отчёта",
            onClick = onOpenOrg,
        )
    }
}
