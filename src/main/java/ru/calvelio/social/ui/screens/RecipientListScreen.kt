/*
 * Shows a worker's recipients as a searchable list of cards, with actions to add, open, edit and
 * delete recipients and to start a report for a chosen period. RecipientListScreen collects three
 * repository flows (recipients, substitute ids, settings) as lifecycle-aware state. It filters the
 * recipients locally by the search text and passes each visible one to RecipientCard, together
 * with a PM amount resolved from settings and the recipient. Cards change no data themselves; they
 * raise callbacks. Deleting goes through a confirmation dialog whose target is held in screen
 * state, and navigation is left to the caller's lambdas.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import ru.calvelio.social.data.db.entity.RecipientEntity
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.domain.calc.RecipientPaymentRules
import ru.calvelio.social.domain.model.ReportPeriod

/**
 * The opt-in is needed because TopAppBar is an experimental Material 3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecipientListScreen(
    repository: SocialRepository,
    workerId: String,
    onOpenRecipient: (String) -> Unit,
    onEditRecipient: (String) -> Unit,
    onCreateRecipient: () -> Unit,
    onOpenSettings: () -> Unit,
    onCreateReport: (ReportPeriod) -> Unit
) {
    // Keying remember on workerId keeps one flow across recompositions and replaces it when the
    // worker changes. Until the first emission the list is empty, so the screen shows no cards
    // rather than a loader.
    val recipients by remember(workerId) { repository.observeRecipients(workerId) }.collectAsStateWithLifecycle(initialValue = emptyList())
    // These are the ids of recipients marked as substitutes for this worker. It starts as an empty
    // set, so no badge appears until the flow emits, and each card checks membership by id.
    val substituteRecipientIds by remember(workerId) {
        repository.observeSubstituteRecipients(workerId)
    }.collectAsStateWithLifecycle(initialValue = emptySet())
    // Settings are null until loaded, so cards fall back to the recipient's PM (or the default PM)
    // in the meantime.
    val settings by remember { repository.observeSettings() }.collectAsStateWithLifecycle(initialValue = null)
    // This scope is tied to the composition. It lets the click handler in the delete dialog start
    // the suspending delete, which a plain onClick lambda cannot call directly.
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // The worker's name for the app-bar subtitle is empty until the profile loads. A null profile
    // or fio also leaves it empty, and the subtitle is hidden while it is blank.
    var workerFio by remember { mutableStateOf("") }
    var search by remember { mutableStateOf("") }
    // The MutableState holder is kept as its own value, beside the delegated var below, so that
    // the holder itself can be passed to deleteRecipientAndNotify.
    val deleteTargetState = remember { mutableStateOf<RecipientEntity?>(null) }
    var deleteTarget by deleteTargetState
    var showReportDialog by remember { mutableStateOf(false) }

    // This reruns whenever workerId changes and overwrites the previous name.
    LaunchedEffect(workerId) {
        workerFio = repository.getProfile()?.fio.orEmpty()
    }

    // Case-insensitive match on name, address or external number
    val displayed = remember(recipients, search) {
        // Trimming means a query of only spaces counts as empty and shows the full list. For
        // example, "  Lenina " becomes "lenina" and matches an address "ul. Lenina 5".
        val q = search.trim().lowercase()
        // With no query, the collected list is shown unchanged and in repository order.
        if (q.isEmpty()) recipients
        else recipients.filter {
            it.fio.lowercase().contains(q) ||
                it.address.lowercase().contains(q) ||
                it.externalId.lowercase().contains(q)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Список получателей")
                        if (workerFio.isNotBlank()) {
                            Text(
                                workerFio,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                },
                actions = {
                    IconButton(onClick = onCreateRecipient) {
                        Icon(Icons.Default.Add, contentDescription = "Добавить получателя")
                    }
                    IconButton(onClick = onOpenSettings) {
                        Icon(Icons.Default.Settings, contentDescription = "Настройки")
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each keystroke updates search, which changes a key of the remember above and
            // recomputes displayed.
            OutlinedTextField(
                value = search,
                onValueChange = { search = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Поиск") },
                singleLine = true
            )
            // This only raises the flag; the period dialog is drawn after the Scaffold when the
            // flag is true.
            Button(onClick = { showReportDialog = true }) {
                Text("Сформировать отчёт")
            }
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keying by id keeps each card's own remembered state, such as its menuOpen flag,
                // with the same recipient when filtering moves it. Ids must be unique in the list,
                // or LazyColumn throws.
                items(displayed, key = { it.id }) { recipient ->
                    RecipientCard(
                        entity = recipient,
                        pmCents = RecipientPaymentRules.resolvePmCents(settings?.pmCents, recipient.pmCents),
                        isSubstitute = recipient.id in substituteRecipientIds,
                        onClick = { onOpenRecipient(recipient.id) },
                        onEdit = { onEditRecipient(recipient.id) },
                        onDelete = { deleteTarget = recipient }
                    )
                }
            }
        }
    }

    // Both callbacks clear the flag. On confirm it is cleared before onCreateReport runs, so the
    // dialog is gone even if the caller navigates immediately.
    if (showReportDialog) {
        ReportPeriodDialog(
            onDismiss = { showReportDialog = false },
            onConfirm = { period ->
                showReportDialog = false
                onCreateReport(period)
            }
        )
    }

    // The dialog is visible whenever a target is set: a card's Delete item sets it, and Cancel or
    // dismissing clears it to null. Capturing target keeps the text and the delete call on the
    // same entity.
    deleteTarget?.let { target ->
        AlertDialog(
            onDismissRequest = { deleteTarget = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // The dialog closes once the delete returns, before the snackbar.
                            // rememberCoroutineScope is cancelled when the screen leaves
                            // composition, which stops this work part-way.
                            deleteRecipientAndNotify(repository, target, snackbarHostState, deleteTargetState)
                        }
                    }
                ) { Text("Удалить") }
            },
            dismissButton = {
                TextButton(onClick = { deleteTarget = null }) { Text("Отмена") }
            },
            title = { Text("Удалить получателя?") },
            text = {
                Text("Вы уверены, что удаляете получателя ${target.fio}? Он исчезнет из списка, но услуги останутся в базе.")
            }
        )
    }
}

/**
 * Renders one recipient. Its only local state is the menu flag; edit, open and delete are all
 * forwarded to the screen through callbacks.
 */
@Composable
private fun RecipientCard(
    entity: RecipientEntity,
    pmCents: Long,
    isSubstitute: Boolean,
    onClick: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    // The flag is remembered per card. Because of the LazyColumn key it stays with this recipient
    // while the list is filtered.
    var menuOpen by remember { mutableStateOf(false) }
    // A recipient is shown as paid only when the rule yields a positive amount for this pension
    // and PM. Zero means free.
    val isPaid = RecipientPaymentRules.socialCapCents(entity.pensionCents, pmCents) > 0L
    Card(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick,
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 4.dp, bottom = 12.dp),
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                Icons.Default.Person,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary
            )
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = entity.fio,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = buildString {
                        // The apartment is appended only when it is not blank. For example,
                        // address "ul. Lenina 5" with apartment "12" gives "ul. Lenina 5, кв. 12",
                        // and a blank apartment leaves just the address.
                        append(entity.address)
                        if (entity.apartment.isNotBlank()) {
                            append(", кв. ")
                            append(entity.apartment)
                        }
                    },
                    style = MaterialTheme.typography.bodyMedium
                )
                // The fee label, the external number and the optional substitute badge share one
                // row, spaced 8 dp apart.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = if (isPaid) "Платный" else "Бесплатный",
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.SemiBold,
                        color = if (isPaid) {
                            // Paid and free recipients get different theme colours, so the two
                            // labels differ by colour as well as by text.
                            MaterialTheme.colorScheme.secondary
                        } else {
                            MaterialTheme.colorScheme.primary
                        }
                    )
                    Text(
                        text = "№ ${entity.externalId}",
                        style = MaterialTheme.typography.bodySmall
                    )
                    if (isSubstitute) {
                        SubstituteBadge()
                    }
                }
            }
            // The Box anchors the DropdownMenu to the overflow button, so the menu opens next to
            // it.
            Box(contentAlignment = Alignment.TopStart) {
                IconButton(onClick = { menuOpen = true }) {
                    Icon(Icons.Default.MoreVert, contentDescription = "Действия")
                }
                DropdownMenu(
                    expanded = menuOpen,
                    onDismissRequest = { menuOpen = false }
                ) {
                    // Each item closes the menu first and then runs its callback.
                    DropdownMenuItem(
                        text = { Text("Редактировать") },
                        onClick = {
                            menuOpen = false
                            onEdit()
                        }
                    )
                    // Delete only hands this entity to the screen as its deleteTarget. Nothing is
                    // removed until the screen's confirmation dialog is accepted.
                    DropdownMenuItem(
                        text = { Text("Удалить") },
                        onClick = {
                            menuOpen = false
                            onDelete()
                        }
                    )
                }
            }
        }
    }
}
