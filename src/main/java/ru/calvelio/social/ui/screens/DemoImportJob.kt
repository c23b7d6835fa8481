/*
 * Reads a demo preview from a file Uri on the IO dispatcher, then either stores it in demoPreview
 * or shows the error in a snackbar.
 */
package ru.calvelio.social.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.calvelio.social.data.demo.DemoPreview

suspend fun demoImportJob(demoBusy: MutableState<Boolean>, context: Context, uri: Uri, fio: MutableState<String>, demoPreview: MutableState<DemoPreview?>, snackbar: SnackbarHostState) {
    // demoBusy stays true until the end, so on failure it is lowered only after the suspending
    // snackbar call returns.
    demoBusy.value = true
    runCatching {
        withContext(Dispatchers.IO) {
            readDemoPreviewJob(context, uri, fio)
        }
    }
        .onSuccess { preview ->
            demoPreview.value = preview
        }
        .onFailure { e ->
            val message = e.message
            // Uses a fixed text when the exception has no message.
            val safeMessage = if (message != null) message else "Не удалось прочитать файл"
            snackbar.showSnackbar(safeMessage)
        }
    demoBusy.value = false
}
