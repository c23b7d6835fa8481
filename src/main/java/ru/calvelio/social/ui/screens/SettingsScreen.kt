package ru.calvelio.social.ui.screens

import android.app.Activity
import android.content.Context
import android.os.Process
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.calvelio.social.AppContainer
import ru.calvelio.social.data.profile.LocalProfile
import ru.calvelio.social.data.settings.ThemeMode
import ru.calvelio.social.util.AppDate

/**
 * Экран настроек: ФИО, организация, отчёты, код устройства, резервные копии, тема,
 * обновление, мои данные и удаление всех данных.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    container: AppContainer,
    profile: LocalProfile,
    appVersion: String,
    themeMode: ThemeMode,
    onThemeModeChange: (ThemeMode) -> Unit,
    onBack: () -> Unit,
    onOpenUpdates: () -> Unit,
    onOpenOrg: () -> Unit,
    onOpenLegal: () -> Unit,
    onOpenPurchase: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Null means no dialog is open.
    val dialog = remember { mutableStateOf<SettingsDialog?>(null) }
    // The stored profile holds a name changed here earlier, which the profile argument does not.
    val fio = remember { mutableStateOf(container.profiles.current()?.fio ?: profile.fio) }
    val credits = remember { container.reports.observeCredits() }.collectAsStateWithLifecycle(initialValue = 0)
    // themeMode is fixed for this screen (see SettingsRoute), so the choice is also kept here to
    // show at once.
    var mode by remember(themeMode) { mutableStateOf(themeMode) }
    val busy = remember { mutableStateOf(false) }
    val showContacts = remember { mutableStateOf(false) }

    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/octet-stream"),
    ) { uri ->
        if (uri != null) scope.launch { exportBackup(busy, context, container, uri, snackbar) }
    }
    val restoreLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { runBackupRestore(busy, context, uri, snackbar) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Настройки") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад") }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
            item { FioCardItem(fio, dialog) }
            item { OrgItem(onOpenOrg)(this) }
            item { BuyReportsItem(onOpenPurchase)(this) }
            item { ReportsInfoItem(credits, dialog)(this) }
            item { DeviceCodeItem(dialog) }
            item { BackupItem(dialog)(this) }
            item {
                SettingsRow(
                    icon = Icons.Default.Palette,
                    title = "Тема оформления",
                    subtitle = mode.title(),
                    onClick = { dialog.value = SettingsDialog.THEME },
                )
            }
            item {
                SettingsRow(
                    icon = Icons.Default.SystemUpdate,
                    title = "Обновить приложение",
                    subtitle = "Скачать новую версию с сайта",
                    onClick = onOpenUpdates,
                )
            }
            item {
                SettingsRow(
                    icon = Icons.Default.PrivacyTip,
                    title = "Мои данные",
                    subtitle = "Политика конфиденциальности и удаление данных",
                    onClick = onOpenLegal,
                )
            }
            item { ResetCreditsItem(dialog) }
            item {
                SettingsRow(
                    icon = Icons.Default.DeleteForever,
                    title = "Удалить все данные",
                    subtitle = "Профиль, получатели, визиты и настройки",
                    onClick = { dialog.value = SettingsDialog.WIPE },
                )
            }
            item {
                Box(Modifier.padding(16.dp)) { ContactsCardItem(showContacts)(this@item) }
            }
            item {
                Text(
                    "Версия приложения: $appVersion",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(16.dp),
                )
            }
        }
    }

    val close = { dialog.value = null }
    when (dialog.value) {
        SettingsDialog.THEME -> ThemeDialog(mode, close) {
            mode = it
            onThemeModeChange(it)
        }
        SettingsDialog.FIO_EDIT -> FioEditDialog(container, fio, scope, close)
        SettingsDialog.DEVICE_CODE -> DeviceCodeDialog(container, scope, snackbar, close)
        SettingsDialog.REPORTS_INFO -> AlertDialog(
            onDismissRequest = close,
            confirmButton = { TextButton(onClick = close) { Text("Понятно") } },
            title = { Text("Доступно отчётов: ${credits.value}") },
            text = {
                Text(
                    "Один отчёт — это акты и отчёт соцработника за выбранный период. Если документы за этот период уже формировались, повторное формирование в течение 10 дней после конца периода бесплатно.\n\n" +
                        "Купить отчёты можно на странице оплаты (в браузере), затем активировать код в приложении.",
                )
            },
        )
        SettingsDialog.RESET_CREDITS -> AlertDialog(
            onDismissRequest = close,
            confirmButton = {
                TextButton(onClick = {
                    close()
                    scope.launch {
                        runCatching { container.reports.reset() }
                            .onSuccess { snackbar.showSnackbar("Кредиты и периоды сброшены") }
                            .onFailure { snackbar.showSnackbar(it.message ?: "Не удалось сбросить") }
                    }
                }) { Text("Сбросить") }
            },
            dismissButton = { TextButton(onClick = close) { Text("Отмена") } },
            title = { Text("Сбросить кредиты и периоды?") },
            text = { Text("Доступные отчёты и сведения о сформированных периодах будут удалены.") },
        )
        SettingsDialog.BACKUP -> AlertDialog(
            onDismissRequest = close,
            confirmButton = { TextButton(onClick = close) { Text("Закрыть") } },
            title = { Text("Резервные копии") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        "Копия — файл базы данных приложения. Восстановление заменит текущие данные при следующем запуске.",
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Button(
                        onClick = {
                            close()
                            exportLauncher.launch("social-backup-${AppDate.today()}.db")
                        },
                        enabled = !busy.value,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Сохранить копию") }
                    OutlinedButton(
                        onClick = {
                            close()
                            restoreLauncher.launch(arrayOf("*/*"))
                        },
                        enabled = !busy.value,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Восстановить из копии") }
                }
            },
        )
        SettingsDialog.WIPE -> AlertDialog(
            onDismissRequest = close,
            confirmButton = {
                TextButton(onClick = {
                    close()
                    wipeAndClose(context, container)
                }) { Text("Удалить", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = close) { Text("Отмена") } },
            title = { Text("Удалить все данные?") },
            text = {
                Text("Профиль, получатели, визиты, настройки и сохранённые копии будут удалены с телефона. Приложение закроется.")
            },
        )
        else -> Unit
    }
    if (showContacts.value) {
        ContactDeveloperDialog(appVersion) { showContacts.value = false }
    }
}

/** Строка настроек: иконка, заголовок и пояснение; вся строка нажимается. */
@Composable
internal fun SettingsRow(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Column(modifier = Modifier.weight(1f).padding(start = 16.dp)) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            Text(
                subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
private fun ThemeDialog(current: ThemeMode, onDismiss: () -> Unit, onSelect: (ThemeMode) -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Закрыть") } },
        title = { Text("Тема оформления") },
        text = {
            Column {
                ThemeMode.entries.forEach { m ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .selectable(selected = m == current, onClick = {
                                onSelect(m)
                                onDismiss()
                            })
                            .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = m == current, onClick = null)
                        Text(m.title(), modifier = Modifier.padding(start = 12.dp))
                    }
                }
            }
        },
    )
}

/** ФИО сохраняется в работнике и в локальном профиле; правило — как на экране профиля. */
@Composable
private fun FioEditDialog(
    container: AppContainer,
    fio: MutableState<String>,
    scope: CoroutineScope,
    onDismiss: () -> Unit,
) {
    var text by remember { mutableStateOf(fio.value) }
    var error by remember { mutableStateOf<String?>(null) }
    var saving by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = { if (!saving) onDismiss() },
        confirmButton = {
            TextButton(
                onClick = {
                    // Нужны хотя бы фамилия и имя
                    if (!hasSurnameAndName(text)) {
                        error = "Укажите фамилию и имя (отчество — если есть)"
                        return@TextButton
                    }
                    saving = true
                    scope.launch {
                        runCatching { container.repository.saveProfile(text) }
                            .onSuccess { worker ->
                                container.profiles.save(LocalProfile(worker.id, worker.fio))
                                fio.value = worker.fio
                                onDismiss()
                            }
                            .onFailure { error = it.message ?: "Не удалось сохранить профиль" }
                        saving = false
                    }
                },
                enabled = !saving,
            ) { Text("Сохранить") }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !saving) { Text("Отмена") } },
        title = { Text("ФИО соцработника") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = text,
                    onValueChange = {
                        text = it
                        error = null
                    },
                    label = { Text("ФИО") },
                    singleLine = true,
                    enabled = !saving,
                    modifier = Modifier.fillMaxWidth(),
                )
                error?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
    )
}

@Composable
private fun DeviceCodeDialog(
    container: AppContainer,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Закрыть") } },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                DeviceCodeBlock(remember { container.licenses.deviceCode() }, LocalClipboardManager.current, scope, snackbar)
            }
        },
    )
}

/**
 * The container keeps the closed database until the process ends, so after the wipe the app
 * closes; the next start builds a new database and shows the profile screen.
 */
private fun wipeAndClose(context: Context, container: AppContainer) {
    container.wipeAll()
    (context as? Activity)?.finishAffinity()
    Process.killProcess(Process.myPid())
}
