/*
 * Imports a database from a Uri on the IO dispatcher, sets busy while it runs, then shows a
 * success or error snackbar.
 */
package ru.calvelio.social.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runBackupRestore(
    busy: MutableState<Boolean>,
    context: Context,
    uri: Uri,
    snackbar: SnackbarHostState,
) {
    busy.value = true
    val result = withContext(Dispatchers.IO) { importDatabaseFrom(context, uri) }
    // Busy is cleared before the snackbar because showSnackbar suspends until the snackbar is
    // dismissed.
    busy.value = false
    if (result.isSuccess) {
        snackbar.showSnackbar("Копия загружена. Перезапустите приложение для восстановления.")
    }
    // Runs only on failure, so exactly one message shows.
    result.exceptionOrNull()?.let { error ->
        snackbar.showSnackbar("Ошибка импорта: ${error.message}")
    }
}
