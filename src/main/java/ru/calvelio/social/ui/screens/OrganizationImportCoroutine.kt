/*
 * Loads an import preview for a chosen file and publishes it to Compose state, or reports the
 * failure in a snackbar. load runs the file read through ImportPreviewReader on the IO dispatcher,
 * and preview is set only when that read succeeds.
 */
package ru.calvelio.social.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.calvelio.social.data.db.entity.AppSettingsEntity
import ru.calvelio.social.data.settings.SettingsImportPreview

class OrganizationImportCoroutine(
    private val context: Context,
    private val uri: Uri,
    private val current: AppSettingsEntity,
    private val profileFio: String,
    private val preview: MutableState<SettingsImportPreview?>,
    private val snackbar: SnackbarHostState,
) {
        suspend fun load() {
            // Any exception thrown by the read lands in onFailure, so preview keeps its previous
            // value and the snackbar shows the exception message or the fallback text.
            runCatching {
                withContext(Dispatchers.IO) {
                    ImportPreviewReader(context, uri, current, profileFio).read()
                }
            }
                .onSuccess { preview.value = it }
                .onFailure {
                    snackbar.showSnackbar(it.message ?: "Не удалось прочитать файл")
                }
        }
}
