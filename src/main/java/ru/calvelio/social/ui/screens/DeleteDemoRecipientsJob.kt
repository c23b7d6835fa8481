/*
 * Deletes demo recipients through the repository and shows a snackbar with either the removed
 * count or the error message.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.material3.SnackbarHostState

import ru.calvelio.social.data.repo.SocialRepository

suspend fun deleteDemoRecipientsJob(repository: SocialRepository, snackbar: SnackbarHostState) {
    // Any exception from the deletion is caught here, so the caller never sees it and only the
    // snackbar reports it.
    runCatching { repository.deleteDemoRecipients() }
        .onSuccess { removed -> snackbar.showSnackbar("Удалено демо-получателей: $removed") }
        .onFailure { e -> snackbar.showSnackbar(e.message ?: "Не удалось удалить") }
}
