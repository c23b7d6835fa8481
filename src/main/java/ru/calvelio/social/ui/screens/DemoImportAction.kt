/*
 * Imports the data of a shown demo preview into the social and report repositories under the local
 * profile's worker id. It marks the busy state while it runs, and reports either the created
 * counts or the error message in a snackbar.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.calvelio.social.data.demo.DemoImport
import ru.calvelio.social.data.demo.DemoPreview
import ru.calvelio.social.data.profile.LocalProfile
import ru.calvelio.social.data.repo.ReportAccessRepository
import ru.calvelio.social.data.repo.SocialRepository

internal class DemoImportAction(
    private val demoBusy: MutableState<Boolean>,
    private val preview: DemoPreview,
    private val repository: SocialRepository,
    private val reports: ReportAccessRepository,
    private val profile: LocalProfile,
    private val snackbar: SnackbarHostState,
    private val demoPreview: MutableState<DemoPreview?>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        demoBusy.value = true
        runCatching {
            DemoImport.apply(preview.data, repository, reports, profile.workerId)
        }.onSuccess { r ->
            val skipNote = if (r.entriesSkipped > 0) ", пропущено: ${r.entriesSkipped}" else ""
            // showSnackbar suspends until the snackbar is dismissed. The preview is therefore
            // cleared, and demoBusy reset, only after the message goes away.
            snackbar.showSnackbar("Добавлено: получателей ${r.recipientsCreated}, услуг ${r.entriesAdded}$skipNote")
            demoPreview.value = null
        }.onFailure { e ->
            snackbar.showSnackbar(e.message ?: "Не удалось импортировать")
        }
        demoBusy.value = false
    }
}
