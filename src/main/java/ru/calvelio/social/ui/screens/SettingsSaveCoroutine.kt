/*
 * Saves the given settings and, once the write succeeds, makes them the current draft, refreshes
 * the displayed amount and shows a snackbar. save only clears the saving flag, on success or
 * failure; it never sets it.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import ru.calvelio.social.data.db.entity.AppSettingsEntity
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.util.Money

class SettingsSaveCoroutine(
    private val repository: SocialRepository,
    private val entity: AppSettingsEntity,
    private val snackbar: SnackbarHostState,
    private val draft: MutableState<AppSettingsEntity?>,
    private val pmText: MutableState<String>,
    private val saving: MutableState<Boolean>,
) {
        suspend fun save() {
            runCatching { repository.updateSettings(entity) }
                .onSuccess {
                    // Draft changes only after a successful write, so on failure it keeps its
                    // previous value.
                    draft.value = entity
                    // A non-positive amount falls back to the default value
                    pmText.value = Money.format(entity.pmCents.takeIf { it > 0 } ?: 1_482_100L)
                    // Cleared first because showSnackbar suspends until the message is dismissed.
                    saving.value = false
                    snackbar.showSnackbar("Данные из файла применены")
                }
                .onFailure {
                    saving.value = false
                    snackbar.showSnackbar(it.message ?: "Не удалось сохранить")
                }
        }
}
