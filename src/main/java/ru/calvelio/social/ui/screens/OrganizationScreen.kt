package ru.calvelio.social.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import ru.calvelio.social.R
import ru.calvelio.social.data.db.entity.AppSettingsEntity
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.data.settings.ProfileBackupStorage
import ru.calvelio.social.data.settings.SettingsImportPreview
import ru.calvelio.social.util.Money

@Composable
fun OrganizationScreen(
    repository: SocialRepository,
    profileFio: String,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // Null here means "not loaded yet", which keeps the screen on a spinner instead of seeding the
    // form with empty values.
    val settings = repository.observeSettings().collectAsStateWithLifecycle(initialValue = null)
    var draft by remember { mutableStateOf<AppSettingsEntity?>(null) }
    var pmText by remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    var preview by remember { mutableStateOf<SettingsImportPreview?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val importLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Imports merge against the unsaved draft rather than the stored row, so edits typed but
        // not yet saved are what the preview compares to. Before the draft loads, a picked file is
        // ignored.
        val current = draft ?: return@rememberLauncherForActivityResult
        scope.launch {
            val result = ProfileBackupStorage.readSettingsImport(
                context.contentResolver.openInputStream(uri),
                currentSettings = current,
                fallbackOwnerFio = current.ownerFio.ifBlank { profileFio },
            )
            // Assigned even when null, so a failed read closes any earlier preview instead of
            // leaving a stale one open.
            preview = result
            if (result == null) {
                snackbarHostState.showSnackbar("Не удалось прочитать settings.json")
            }
        }
    }

    // Keyed on the settings flow, but it seeds the draft only once, from the first non-null value.
    // Later emissions, including the echo of our own save, never overwrite edits in progress.
    LaunchedEffect(settings.value) {
        if (draft == null && settings.value != null) {
            draft = settings.value
            // Without a stored PM the default of 1 482 100 (in cents) is shown
            pmText = Money.format(settings.value!!.pmCents.takeIf { it > 0 } ?: 1_482_100L)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Настройки организации") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            painterResource(R.drawable.ic_arrow_back),
                            contentDescription = "Назад",
                        )
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        val draftValue = draft
        // The form is built only from a loaded draft. Until then only the spinner shows, so the
        // item lambdas below can rely on a non-null draftValue.
        if (draftValue == null) {
            CircularProgressIndicator(modifier = Modifier.padding(padding).padding(24.dp))
            return@Scaffold
        }
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item { ProfileHeader(profileFio) }
            item { FormTitle("Обязательно укажите минимальный прожиточный уровень (ПМ в Республике Крым)") }
            item { FormTitle("2-е полугодие 2025 г.: 1 482 100 * 1,35 = 2 000 835 руб. (постановление Совмина Крыма)") }
            item {
                FormField("ФИО работника (автоподстановка из профиля)", draftValue.ownerFio) {
                    // Copies from the draft captured in this composition. Each keystroke
                    // recomposes, so the next edit copies the updated draft.
                    draft = draftValue.copy(ownerFio = it)
                }
            }
            item {
                FormField("Тип организации", draftValue.orgType) {
                    draft = draftValue.copy(orgType = it)
                }
            }
            item {
                FormField("Название организации", draftValue.orgName) {
                    draft = draftValue.copy(orgName = it)
                }
            }
            item {
                OutlinedTextField(
                    value = pmText,
                    onValueChange = { pmText = it },
                    label = { Text("ПМ, от которого рассчитываются Расходы (руб.)") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
            }
            item { FormTitle("Автоматически выбранная для пенсионного фонда формула") }
            item {
                Button(
                    onClick = {
                        val pmCents = Money.parseRubToCents(pmText)
                        val toSave = draftValue.copy(pmCents = pmCents)
                        scope.launch {
                            // Together with enabled = !saving, this blocks a second save while one
                            // is running. The finally block re-enables the button even if the
                            // write throws.
                            saving = true
                            try {
                                repository.updateSettings(toSave)
                                // Reformat from the saved cents so the field shows the normalised
                                // value rather than what was typed.
                                pmText = Money.format(toSave.pmCents)
                                snackbarHostState.showSnackbar("Настройки сохранены")
                            } finally {
                                saving = false
                            }
                        }
                    },
                    enabled = !saving,
                ) { Text("Сохранить настройки (функция не полная, но сохраняет для внутреннего использования)") }
            }
            item {
                Button(onClick = {
                    importLauncher.launch(arrayOf("application/json", "text/*", "*/*"))
                }) { Text("Выбрать файл settings.json") }
            }
            item {
                Text(
                    "JSON: owner_fio, org_type, org_name, ogrnip, pm_rub, pm_cents, pfr_episode_cents (или pm_rub → расчёт 26% за 12 мес.)",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }

    preview?.let { pv ->
        AlertDialog(
            onDismissRequest = { preview = null },
            title = { Text("Импорт настроек") },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .fillMaxWidth(),
                ) {
                    Text("Будет применено:", style = MaterialTheme.typography.labelLarge)
                    pv.lines.forEach { line ->
                        Text(line, style = MaterialTheme.typography.bodySmall)
                    }
                    // Warnings follow the lines to be applied and are shown in the error colour.
                    // They do not block "Применить".
                    pv.warnings.forEach { w ->
                        Text(
                            w,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                    Text(
                        "Проверьте значения и нажмите «Применить».",
                        modifier = Modifier.padding(top = 8.dp),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val merged = pv.merged
                        preview = null
                        saving = true
                        scope.launch {
                            try {
                                repository.updateSettings(merged)
                                // The draft and PM field are replaced only after the write
                                // returns. If updateSettings throws, the form keeps its previous
                                // values.
                                draft = merged
                                pmText = Money.format(merged.pmCents)
                                snackbarHostState.showSnackbar(
                                    "Импорт настроек завершён (${merged.orgName.ifBlank { "заполнено" }})",
                                )
                            } finally {
                                saving = false
                            }
                        }
                    },
                ) { Text("Применить") }
            },
            dismissButton = {
                TextButton(onClick = { preview = null }) { Text("Отмена") }
            },
        )
    }
}

@Composable
private fun FormTitle(text: String) {
    Text(
        text,
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleSmall,
        modifier = Modifier.padding(top = 12.dp),
    )
}

/**
 * Fully controlled field: the caller must store the new value and pass it back, otherwise typed
 * text is dropped.
 */
@Composable
private fun FormField(label: String, value: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}
