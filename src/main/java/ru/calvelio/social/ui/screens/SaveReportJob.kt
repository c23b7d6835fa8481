/*
 * Runs saveReport on the IO dispatcher and shows the outcome to the user in a snackbar.
 */
package ru.calvelio.social.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SaveReportJob(
    private val snackbar: SnackbarHostState,
    private val context: Context,
    private val uri: Uri,
    private val file: File
) {
    suspend fun save() {
        // Any exception from saveReport is caught and turned into the failure message rather than
        // escaping save.
        val message = runCatching {
            withContext(Dispatchers.IO) { saveReport(context, uri, file) }
        }.fold(
            onSuccess = { "Файл сохранён" },
            onFailure = { "Не удалось сохранить файл" }
        )
        // showSnackbar suspends until the snackbar is dismissed, so save does not return until
        // then.
        snackbar.showSnackbar(message)
    }
}
