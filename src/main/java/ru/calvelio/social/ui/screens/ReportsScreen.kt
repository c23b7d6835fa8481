/*
 * Shows a report screen for one fixed period and builds that period's documents. On entry it loads
 * the worker name, recipient, act, worker report and catalog, and it keeps the access check in
 * step with the credit balance. Pressing the button re-checks access, opens the paywall dialog if
 * access is denied, and otherwise builds the files on the IO dispatcher. The files are then
 * offered in a dialog that can open, share or save them. Opening hides the dialog and restores it
 * when the preview closes, and saving holds the file in pendingSave while the system picker is
 * open.
 */
package ru.calvelio.social.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.calvelio.social.data.db.entity.RecipientEntity
import ru.calvelio.social.data.repo.AccessCheck
import ru.calvelio.social.data.repo.ReportAccessRepository
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.domain.model.ActData
import ru.calvelio.social.domain.model.CatalogSnapshot
import ru.calvelio.social.domain.model.ReportPeriod
import ru.calvelio.social.domain.model.WorkerReportData
import ru.calvelio.social.ui.xlsx.XlsxPreviewScreen
import ru.calvelio.social.ui.xlsx.buildPeriodDocuments
import ru.calvelio.social.ui.xlsx.shareDocuments

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportsScreen(
    repository: SocialRepository,
    reports: ReportAccessRepository,
    workerId: String,
    recipientId: String?,
    initialPeriod: ReportPeriod,
    onBack: () -> Unit,
    onPaywall: () -> Unit = {}
) {
    // The period is read once from initialPeriod and is not state, so effects keyed on it restart
    // only when the caller passes a different value.
    val period = initialPeriod
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Non-null resultFiles shows the "documents ready" dialog, and previewFile shows the preview.
    // restoreResults keeps the list while the preview hides the dialog, and pendingSave holds the
    // file during the save picker round-trip.
    var resultFiles by remember { mutableStateOf<List<File>?>(null) }
    var previewFile by remember { mutableStateOf<File?>(null) }
    var restoreResults by remember { mutableStateOf<List<File>?>(null) }
    var pendingSave by remember { mutableStateOf<File?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var workerName by remember { mutableStateOf("") }
    var recipient by remember { mutableStateOf<RecipientEntity?>(null) }
    var act by remember { mutableStateOf<ActData?>(null) }
    var report by remember { mutableStateOf<WorkerReportData?>(null) }
    var catalog by remember { mutableStateOf<CatalogSnapshot?>(null) }
    var access by remember { mutableStateOf<AccessCheck?>(null) }
    var generating by remember { mutableStateOf(false) }
    // The MutableState object is kept so it can be passed as is to ReportsBuyButton, and
    // showPaywall below reads and writes the same holder.
    val showPaywallState = remember { mutableStateOf(false) }
    var showPaywall by showPaywallState

    // Until the first emission, settings is null and credits is 0, so an early tap can pass null
    // settings to buildPeriodDocuments.
    val settings by repository.observeSettings().collectAsStateWithLifecycle(initialValue = null)
    val credits by reports.observeCredits().collectAsStateWithLifecycle(initialValue = 0)

    // Keying on credits re-runs the check whenever the balance changes. A failed check leaves
    // access null, which hides the status line under the period title.
    LaunchedEffect(period, credits) { access = runCatching { reports.check(period) }.getOrNull() }
    // Each lookup is wrapped on its own, so one failure nulls only that field. A missing worker or
    // a failure gives an empty name, and a null recipientId leaves both recipient and act null.
    LaunchedEffect(workerId, recipientId, period) {
        workerName = runCatching { repository.getWorker(workerId)?.fio }.getOrNull().orEmpty()
        recipient = recipientId?.let { runCatching { repository.getRecipient(it) }.getOrNull() }
        act = recipientId?.let { runCatching { repository.getActData(it, period) }.getOrNull() }
        report = runCatching { repository.getWorkerReport(workerId, period) }.getOrNull()
        catalog = runCatching { repository.getCatalog() }.getOrNull()
        // This clears a message left by an earlier generation once the data has been reloaded.
        error = null
    }

    // Экспорт: CreateDocument → URI → копируем сгенерированный .xlsx в выбранное место.
    val saveLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
    ) { uri ->
        val file = pendingSave
        // The file is cleared before the uri is tested, so cancelling the picker (uri is null)
        // also drops the pending file.
        pendingSave = null
        if (uri != null && file != null) scope.launch {
            // SaveReportJob is given the snackbar host so it can report the outcome on this
            // screen.
            SaveReportJob(snackbarHostState, context, uri, file).save()
        }
    }

    // Проверяет доступ к периоду, формирует файлы в фоне и затем обновляет сведения о доступе.
    fun runGeneration(successMessage: String, block: suspend () -> List<File>) {
        // The flag is set synchronously before the coroutine starts, so a second tap in the same
        // frame returns here even before the disabled button recomposes.
        if (generating) return
        generating = true
        error = null
        scope.launch {
            // Access is checked again here instead of trusting the cached access, because the
            // balance may have changed. A check that throws is treated like a denial and opens the
            // paywall.
            val check = runCatching { reports.check(period) }.getOrNull()
            access = check
            if (check == null || !check.allowed) {
                showPaywall = true
                generating = false
                return@launch
            }
            val result = runCatching {
                withContext(Dispatchers.IO) {
                    // The block, in practice buildPeriodDocuments, runs on Dispatchers.IO because
                    // it writes files.
                    val files = block()
                    // A credit is consumed only when at least one file was built, and only after
                    // the block returns. A throwing block or an empty result costs nothing. If
                    // consume itself throws, the whole run counts as failed and the files are not
                    // offered.
                    // The consumed version then tags the files ("_vN" from the second version on).
                    if (files.isNotEmpty()) generateReports({ files }, reports, period, check) else files
                }
            }
            // resultFiles is set before the snackbar so the dialog appears at once. showSnackbar
            // suspends until the snackbar is dismissed or times out, so generating stays true, and
            // the button stays disabled, until then.
            result.onSuccess { files ->
                if (files.isNotEmpty()) {
                    resultFiles = files
                    snackbarHostState.showSnackbar(successMessage)
                } else {
                    snackbarHostState.showSnackbar("Нет данных для формирования")
                }
            }
            // A failure sets the error shown below the button, with a fallback text when the
            // exception has no message.
            result.exceptionOrNull()?.let { error = it.message ?: "Ошибка формирования файла" }
            generating = false
            // A second check after generating updates the status line, since a credit may have
            // just been consumed.
            access = runCatching { reports.check(period) }.getOrNull()
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            TopAppBar(
                title = { Text("Отчёты") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
                    }
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Период: ${period.title}", style = MaterialTheme.typography.titleMedium)
                    Text("Доступно отчётов: $credits")
                    // This line is shown only when a check has succeeded.
                    access?.let { Text(if (it.allowed) "Формирование доступно" else "Нужен 1 отчёт") }
                }
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Данные за ${period.title}", style = MaterialTheme.typography.titleSmall)
                    // The act status appears only when a recipient was loaded, because the act is
                    // fetched per recipient.
                    if (recipient != null) Text(if (act != null) "Акт: данные загружены" else "Акт: нет данных")
                    Text(if (report != null) "Отчёт соцработника: данные загружены" else "Отчёт соцработника: нет данных")
                }
            }
            item {
                Button(
                    onClick = {
                        runGeneration("Документы сформированы") {
                            // This uses the report, catalog and settings as they are at the moment
                            // of the tap, so data that is still loading arrives here as null.
                            buildPeriodDocuments(
                                context, repository, workerId, workerName, period, settings, report, catalog
                            )
                        }
                    },
                    enabled = !generating,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Сформировать документы") }
            }
            // The progress bar is added as a list item only while a generation is running.
            if (generating) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
            error?.let { message ->
                item { with(ReportsErrorText(message)) { Content() } }
            }
            item { Spacer(Modifier.height(24.dp)) }
        }
    }

    // The dialog has empty confirm and dismiss slots, and all its actions are buttons inside the
    // text. Open, save and the file name use only the first file, while share sends the whole
    // list.
    resultFiles?.let { files ->
        val firstFile = files.firstOrNull()
        AlertDialog(
            onDismissRequest = { resultFiles = null },
            confirmButton = {},
            dismissButton = {},
            title = { Text("Документы готовы") },
            text = {
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    firstFile?.let { Text(it.name, style = MaterialTheme.typography.bodyMedium) }
                    Button(
                        onClick = {
                            if (firstFile != null) {
                                // The list is stashed so that closing the preview brings this
                                // dialog back with the same files.
                                restoreResults = files
                                resultFiles = null
                                previewFile = firstFile
                            }
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Открыть") }
                    OutlinedButton(
                        onClick = { resultFiles = null; shareDocuments(context, files) },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Поделиться") }
                    OutlinedButton(
                        onClick = {
                            firstFile?.let { pendingSave = it; saveLauncher.launch(it.name) }
                            resultFiles = null
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Сохранить") }
                    OutlinedButton(onClick = { resultFiles = null }, modifier = Modifier.fillMaxWidth()) { Text("Закрыть") }
                }
            }
        )
    }

    // The message states the per-period cost and the current balance, and the buy button receives
    // the dialog's visibility state.
    if (showPaywall) {
        AlertDialog(
            onDismissRequest = { showPaywall = false },
            confirmButton = { ReportsBuyButton(onPaywall, showPaywallState).Content() },
            dismissButton = { TextButton(onClick = { showPaywall = false }) { Text("Отмена") } },
            title = { Text("Нужен отчёт") },
            text = {
                Text(
                    "Чтобы сформировать документы за период ${period.title}, нужен 1 отчёт. Сейчас доступно отчётов: $credits.\n\n" +
                        "Один отчёт — это акты и отчёт соцработника за выбранный период. Если документы за этот период уже формировались, повторное формирование в течение 10 дней после конца периода бесплатно.\n\n" +
                        "Купить отчёты можно на странице оплаты (в браузере), затем активировать код в приложении."
                )
            }
        )
    }

    previewFile?.let {
        // The close callback hides the preview and reopens the results dialog with the stashed
        // list, then clears the stash.
        XlsxPreviewScreen(it) {
            previewFile = null
            resultFiles = restoreResults
            restoreResults = null
        }
    }
}

// Переименовывает файл, добавляя суффикс версии "_vN"; при неудаче возвращает исходный файл.
internal fun versionedFile(file: File, version: Int): File {
    // A version of 1 or less leaves the file unchanged, so only the second and later versions get
    // a suffix.
    if (version <= 1) return file
    val extension = file.extension
    // The suffix goes before the extension. For example, "act.xlsx" with version 3 gives
    // "act_v3.xlsx", and "act" with no extension and version 2 gives "act_v2".
    val name = if (extension.isEmpty()) file.name else file.name.removeSuffix(".$extension")
    val target = File(file.parentFile, name + "_v" + version + (if (extension.isEmpty()) "" else ".$extension"))
    // File.renameTo returns false instead of throwing, and in that case the caller keeps the
    // original, unrenamed file.
    return if (file.renameTo(target)) target else file
}
