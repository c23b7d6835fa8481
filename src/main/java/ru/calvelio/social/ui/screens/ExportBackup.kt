/*
 * Exports the database to a chosen uri off the main thread. It sets busy, runs exportDatabaseTo on
 * the IO dispatcher, clears busy, and then shows either a success message or the exception's
 * message in the snackbar.
 */
package ru.calvelio.social.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.calvelio.social.AppContainer

suspend fun exportBackup(busy: MutableState<Boolean>, context: Context, container: AppContainer, uri: Uri, snackbar: SnackbarHostState) {
    busy.value = true
    // withContext suspends the caller until the export returns, so busy stays true for the whole
    // IO step.
    val result = withContext(Dispatchers.IO) {
        exportDatabaseTo(context, container, uri)
    }
    // busy is cleared before the message, because showSnackbar suspends until the snackbar is
    // dismissed.
    busy.value = false
    // onSuccess returns the same Result, which lets onFailure chain after it, so exactly one of
    // the two messages is shown.
    result.onSuccess {
        snackbar.showSnackbar("Резервная копия сохранена")
    }.onFailure { e ->
        snackbar.showSnackbar("Ошибка экспорта: ${e.message}")
    }
}
