/*
 * Draws a save button that writes the current settings through the repository in the given scope
 * and reports the outcome in a snackbar. The shared saving flag disables the button from the click
 * until the write finishes, and on success pmText is refreshed from the saved amount.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.calvelio.social.data.db.entity.AppSettingsEntity
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.util.Money

@Composable
fun OrganizationSaveButton(
    scope: CoroutineScope,
    current: AppSettingsEntity,
    repository: SocialRepository,
    saving: MutableState<Boolean>,
    pmText: MutableState<String>,
    snackbar: SnackbarHostState,
) {
    Button(
        onClick = {
            saving.value = true
            scope.launch {
                runCatching {
                    repository.updateSettings(current)
                }
                    .onSuccess {
                        // A non-positive amount falls back to the default value
                        pmText.value = Money.format(current.pmCents.takeIf { it > 0 } ?: 1_482_100L)
                        // Cleared before showSnackbar because that call suspends until the message
                        // goes away, which would otherwise keep the button disabled.
                        saving.value = false
                        snackbar.showSnackbar("Организация и УПМ сохранены")
                    }
                    .onFailure {
                        saving.value = false
                        snackbar.showSnackbar(it.message ?: "Не удалось сохранить")
                    }
            }
        },
        modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
        enabled = !saving.value,
    ) { Text("Сохранить организацию") }
}
