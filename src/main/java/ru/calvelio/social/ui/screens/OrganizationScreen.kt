/*
 * A Compose screen for editing organization settings: a local draft is filled once from the first
 * stored settings that arrive, then edited through field composables, a PM amount text field, a
 * save button and an import dialog. The draft, PM text, saving flag and import preview are each
 * held as a remembered State object, and those objects are handed to helpers that write back into
 * them. Until the draft is filled, only a progress indicator is shown and any picked import file
 * is dropped. A picked file goes to the import coroutine, the only code here that can make the
 * preview non-null. Confirming the preview saves its merged settings through the save coroutine.
 */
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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import ru.calvelio.social.data.db.entity.AppSettingsEntity
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.data.settings.SettingsImportPreview
import ru.calvelio.social.util.Money

/**
 * Each state is kept both as a State object, for helpers that must write it, and as a delegated
 * var for local reads and writes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrganizationScreen(
    repository: SocialRepository,
    profileFio: String,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // A null value means the settings have not arrived yet, which keeps the draft unset and the
    // screen on its spinner.
    val settings = repository.observeSettings().collectAsStateWithLifecycle(initialValue = null)
    val draftState = remember { mutableStateOf<AppSettingsEntity?>(null) }
    var draft by draftState
    val pmTextState = remember { mutableStateOf("") }
    var pmText by pmTextState
    // Set to true on import confirm before the save coroutine starts, and handed to that coroutine
    // and to the save button as a State object.
    val savingState = remember { mutableStateOf(false) }
    var saving by savingState
    val previewState = remember { mutableStateOf<SettingsImportPreview?>(null) }
    var preview by previewState
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // OpenDocument passes a null uri when the user backs out of the picker, so nothing is imported
    // then.
    val importLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Imports merge against the unsaved draft rather than the stored row, so edits typed but
        // not yet saved (the PM field too) are what the preview compares to. Before the draft
        // loads, a picked file is ignored.
        val current = draft ?: return@rememberLauncherForActivityResult
        // For example, if parseToCents returns null for text like "12,,5", the draft's pmCents is
        // sent unchanged instead of failing the import.
        val typed = current.copy(pmCents = Money.parseToCents(pmText) ?: current.pmCents)
        scope.launch {
            OrganizationImportCoroutine(context, uri, typed, profileFio, previewState, snackbarHostState).load()
        }
    }

    // Re-run on each settings emission, but the draft == null guard makes only the first non-null
    // value seed draft and pmText, so later emissions here never overwrite the user's edits.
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
                navigationIcon = { BackNavigationButton(onBack)() },
            )
        },
        snackbarHost = { OrganizationSnackbarHost(snackbarHostState)() },
    ) { padding ->
        val draftValue = draft
        // Returning from the content lambda skips the form entirely until the draft exists, so
        // fields never see a null draft.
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
            item { ProfileFioNote(profileFio)(this) }
            item { FormTitle("Обязательно укажите минимальный прожиточный уровень (ПМ в Республике Крым)") }
            item { FormTitle("2-е полугодие 2025 г.: 1 482 100 * 1,35 = 2 000 835 руб. (постановление Совмина Крыма)") }
            // Each field copies from the draft captured in this composition. Each keystroke
            // recomposes, so the next edit copies the updated draft.
            item { TerritoryField(draftValue, draftState)(this) }
            item { DepartmentField(draftValue, draftState)(this) }
            item { ManagerNameField(draftValue, draftState)(this) }
            // This field is bound only to pmTextState, not to the draft; the text is turned into
            // cents only when saving or importing.
            item { PmAmountField(pmTextState)(this) }
            item { FormTitle("Автоматически выбранная для пенсионного фонда формула") }
            item {
                // Text that cannot be parsed keeps the previous pmCents.
                val pmCents = Money.parseToCents(pmText) ?: draftValue.pmCents
                // The button gets a copy that carries the parsed PM; the draft itself still holds
                // the older pmCents until a save writes back through draftState.
                OrganizationSaveButton(
                    scope = scope,
                    current = draftValue.copy(pmCents = pmCents),
                    repository = repository,
                    saving = savingState,
                    pmText = pmTextState,
                    snackbar = snackbarHostState,
                )
            }
            item {
                Button(onClick = {
                    importLauncher.launch(arrayOf("application/json", "text/*", "*/*"))
                }) { Text("Выбрать файл social-settings.json") }
            }
            item {
                Text(
                    "JSON: territory, department, managerName, pmCents (или pmRub), workerFio — только для сверки с профилем",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }

    // The dialog stays up as long as preview is non-null; dismissing it or pressing Cancel only
    // clears the preview and saves nothing.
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
                    // Warnings are shown in the error color but do not disable Apply, so the user
                    // decides whether to go ahead.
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
                            // merged was read from pv, the value captured by let, so clearing
                            // preview just before does not lose it; the coroutine gets the holders
                            // it may update.
                            SettingsSaveCoroutine(repository, merged, snackbarHostState, draftState, pmTextState, savingState).save()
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

/**
 * Section heading in the primary color, with 12 dp of top padding to separate groups in the list.
 */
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
 * Stateless single-line field: the caller owns the value and must feed each change back, or typing
 * will not show.
 */
@Composable
internal fun FormField(label: String, value: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}
