/*
 * Deletes a recipient by id, clears the pending delete selection, then shows a snackbar naming
 * them.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import ru.calvelio.social.data.db.entity.RecipientEntity
import ru.calvelio.social.data.repo.SocialRepository

internal suspend fun deleteRecipientAndNotify(
    repository: SocialRepository,
    target: RecipientEntity,
    snackbar: SnackbarHostState,
    deleteTarget: MutableState<RecipientEntity?>,
) {
    repository.deleteRecipient(target.id)
    // Cleared before showSnackbar, which suspends until the snackbar is dismissed.
    deleteTarget.value = null
    snackbar.showSnackbar("${target.fio} удалён из списка")
}
