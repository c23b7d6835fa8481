/*
 * Saves the settings with the PM amount parsed from the raw field text, then clears the saving
 * flag and reports success or the error through the snackbar.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import ru.calvelio.social.data.db.entity.AppSettingsEntity
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.util.Money

// Saves the settings with the entered PM amount; reports the outcome through the snackbar.
private class SaveSettingsAction(
    private val current: AppSettingsEntity,
    private val pmTextState: MutableState<String>,
    private val repository: SocialRepository,
    private val snackbar: SnackbarHostState,
    private val savingState: MutableState<Boolean>,
) {
    suspend fun save() {
        // When the text cannot be parsed to cents, the stored pmCents is kept, so invalid input
        // saves the previous amount.
        val cents =
            Money.parseToCents(pmTextState.value) ?: current.pmCents
        val updated = current.copy(pmCents = cents)
        // Any exception from updateSettings becomes a failure result, so the saving flag is reset
        // on both paths.
        runCatching { repository.updateSettings(updated) }
            .onSuccess {
                // The flag is cleared before showSnackbar, which suspends until the message is
                // dismissed.
                savingState.value = false
                snackbar.showSnackbar("Данные сохранены")
            }.onFailure { e ->
                savingState.value = false
                snackbar.showSnackbar(
                    e.message ?: "Не удалось сохранить",
                )
            }
    }
}
