/*
 * Shows a full-width button that exports the loaded worker report and catalog snapshot to Excel. A
 * click checks that report rows and a snapshot exist, and posts a snackbar if they do not. With
 * data present, it passes the export call as a block to runGeneration, together with the shared
 * generating, error, access, paywall and result-file states. The button stays disabled while
 * generating is true or no rows are loaded.
 */
package ru.calvelio.social.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.calvelio.social.data.db.entity.AppSettingsEntity
import ru.calvelio.social.data.repo.AccessCheck
import ru.calvelio.social.data.repo.ReportAccessRepository
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.domain.model.CatalogSnapshot
import ru.calvelio.social.domain.model.ReportPeriod
import ru.calvelio.social.domain.model.WorkerReportData

private class ReportsGenerateButtonItem(
    private val scope: CoroutineScope,
    private val reports: ReportAccessRepository,
    private val period: ReportPeriod,
    private val repository: SocialRepository,
    private val workerId: String,
    private val context: Context,
    private val settings: State<AppSettingsEntity>,
    private val report: MutableState<WorkerReportData?>,
    private val catalog: MutableState<CatalogSnapshot?>,
    private val snackbar: SnackbarHostState,
    private val workerName: MutableState<String>,
    private val generating: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val access: MutableState<AccessCheck?>,
    private val showPaywall: MutableState<Boolean>,
    private val resultFiles: MutableState<List<File>>,
) {
    /**
     * Report and catalog are read when the click happens, so the current state is used even though
     * the click lambda is cached.
     */
    private fun onGenerateClick() {
        val data = report.value
        val snapshot = catalog.value
        // The snapshot is checked here but not when enabling the button, so a click with rows but
        // no catalog ends in the snackbar.
        if (data == null || data.allRows.isEmpty() || snapshot == null) {
            scope.launch { snackbar.showSnackbar("Нет данных для отчёта") }
            return
        }
        runGeneration(
            scope = scope,
            generating = generating,
            error = error,
            reports = reports,
            period = period,
            access = access,
            showPaywall = showPaywall,
            snackbar = snackbar,
            resultFiles = resultFiles,
            successMessage = "Excel: отчёт и акты сформированы",
        ) {
            // Data and snapshot are taken at click time, but workerName and settings are read from
            // their states only when the block runs.
            repository.exportWorkerReportExcel(
                context,
                workerId,
                workerName.value,
                period,
                data,
                snapshot,
                settings.value,
            )
        }
    }

    @Composable
    fun LazyItemScope.Content() {
        val onClick = remember(
            scope, reports, period, repository, workerId, context, settings,
        ) { { onGenerateClick() } }
        val data = report.value
        // For example, with generating false and 3 rows the button is enabled; with zero rows or a
        // null report it is disabled.
        val enabled = !generating.value && data != null && data.allRows.isNotEmpty()
        Button(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            content = { Text("Сформировать Excel") },
        )
    }
}
