package ru.calvelio.social.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * Показывает уведомление о добавлении услуги через [SnackbarHostState.showSnackbar].
 */
internal suspend fun showServiceAddedSnackbar(snackbar: SnackbarHostState) {
    // Suspends until the snackbar is dismissed, so the caller waits here.
    snackbar.showSnackbar("Услуга добавлена")
}
