/*
 * Shows one recipient's services for a single visit date and lets the user add or delete them.
 * VisitServicesScreen observes the recipient's entries from SocialRepository, requests pricing
 * again each time that list changes, keeps only the priced lines for the given date, and passes
 * them to a summary card and a sorted list of ServiceLineItem cards. Deletion goes through the
 * shared deleteTarget state: a line's delete button sets it, which opens a confirmation dialog,
 * and confirming clears it and launches the removal. The back arrow first asks the repository to
 * drop the visit if it is empty, and only then calls onBack.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.time.LocalDate
import ru.calvelio.social.data.db.entity.RecipientEntity
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.domain.model.CalculatedLine
import ru.calvelio.social.domain.model.PricingResult
import ru.calvelio.social.util.AppDate
import ru.calvelio.social.util.Money

/** Экран услуг за день посещения: просмотр, добавление, удаление. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VisitServicesScreen(
    repository: SocialRepository,
    workerId: String,
    recipientId: String,
    date: LocalDate,
    onAddService: () -> Unit,
    onBack: () -> Unit
) {
    // The scope is tied to this composable, so the delete and back coroutines are cancelled if the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    // Starts as an empty list, so the first composition shows no services until the flow emits.
    val entries by repository.observeEntries(recipientId).collectAsStateWithLifecycle(emptyList())
    // Stays null until loaded, and the summary card omits the header line while it is null.
    var recipient by remember { mutableStateOf<RecipientEntity?>(null) }
    var pricing by remember { mutableStateOf<PricingResult?>(null) }
    var deleteTarget by remember { mutableStateOf<CalculatedLine?>(null) }

    // Keyed on recipientId, so the recipient is fetched once per recipient rather than on every
    // recomposition.
    LaunchedEffect(recipientId) {
        recipient = repository.getRecipient(recipientId)
    }
    // Keyed on the entries list, so pricing is fetched again after every add or delete that
    // changes the flow. Any failure leaves pricing null, which yields no lines and shows the
    // empty-day message.
    LaunchedEffect(entries) {
        pricing = runCatching { repository.getPricingForRecipient(recipientId) }.getOrNull()
    }

    // Pricing covers all of the recipient's entries, so it is filtered down to this date. The
    // filter runs again only when pricing or date changes. For example, priced lines on three
    // different days leave only those whose serviceDate equals date.
    val lines = remember(pricing, date) {
        pricing?.lines?.filter { it.serviceDate == date }.orEmpty()
    }
    // Sums the charged amounts, not the payable ones. For example, lines of 15000 and 5000 cents
    // give 20000.
    val total = lines.sumOf { it.amountCents }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { visitServicesTitle(date) },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            removeEmptyVisitAndGoBack(scope, onBack, repository, recipientId, workerId, date)
                        }
                    ) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                }
            )
        }
    ) { inner ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                ServiceSummaryItem(lines, total, recipient)
            }
            item {
                AddServiceItem(onAddService)
            }
            if (lines.isEmpty()) {
                item {
                    emptyServicesMessage()
                }
            } else {
                // Ordered by serviceSortOrder, with serviceName breaking ties between services of
                // equal order.
                val sorted = lines.sortedWith(
                    compareBy<CalculatedLine>(CalculatedLine::serviceSortOrder, CalculatedLine::serviceName)
                )
                // The key joins entryId with block and the other fields, so the social and
                // above-norm lines produced from one entry still get different keys.
                items(
                    sorted.size,
                    key = { index ->
                        val line = sorted[index]
                        "${line.entryId}_${line.block}_${line.serviceId}_${line.qty}_${line.priceCents}"
                    }
                ) { index ->
                    ServiceLineItem(sorted[index]) { deleteTarget = it }
                }
            }
            item {
                footerItem()
            }
        }
    }

    // The dialog is present only while deleteTarget is non-null, and dismissing or cancelling
    // resets it. On confirm, the entryId is copied before deleteTarget is cleared, so the dialog
    // closes at once. The coroutine then receives the entry id rather than the line.
    deleteTarget?.let { line ->
        AlertDialog(
            onDismissRequest = { deleteTarget = null },
            title = { dialogTitle() },
            text = {
                Text(
                    "${line.serviceName}\n${line.qty} ${line.unitLabel} · ${Money.formatRub(line.amountCents)}\n\n" +
                        "Удалённую услугу нельзя восстановить."
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val toDelete = line.entryId
                        deleteTarget = null
                        scope.launch { deleteRecipientEntry(repository, toDelete) }
                    }
                ) {
                    confirmLabel()
                }
            },
            dismissButton = {
                TextButton(onClick = { deleteTarget = null }) {
                    cancelLabel()
                }
            }
        )
    }
}

/** Removes the visit if it has no services left (errors are ignored), then navigates back. */
private fun removeEmptyVisitAndGoBack(
    scope: CoroutineScope,
    onBack: () -> Unit,
    repository: SocialRepository,
    recipientId: String,
    workerId: String,
    date: LocalDate
) {
    // onBack runs only after the removal attempt finishes. runCatching swallows a failure, so
    // navigation still happens.
    scope.launch {
        runCatching { repository.removeVisitIfEmpty(recipientId, workerId, date) }
        onBack()
    }
}

@Composable
private fun visitServicesTitle(date: LocalDate) {
    Text("Услуги за ${AppDate.format(date)}")
}

/** Recipient, number of services and the day's totals. */
@Composable
private fun ServiceSummaryItem(lines: List<CalculatedLine>, totalCents: Long, recipient: RecipientEntity?) {
    Card(Modifier.fillMaxWidth(), elevation = CardDefaults.cardElevation(1.dp)) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The header is skipped until the recipient has loaded.
            recipient?.let { HeaderLine(it) }
            // An entry split into social and above-norm lines counts as one service.
            Text("Услуг: ${lines.map { it.entryId }.distinct().size}", style = MaterialTheme.typography.bodyMedium)
            // Shows the total computed by the caller, which is the sum of amountCents.
            Text(
                "Начислено: ${Money.formatRub(totalCents)}",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold
            )
            // The payable sum is computed here from payableCents and can differ from the charged
            // total shown above it.
            Text("К оплате: ${Money.formatRub(lines.sumOf { it.payableCents })}", style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
private fun AddServiceItem(onAddService: () -> Unit) {
    Button(onClick = onAddService, modifier = Modifier.fillMaxWidth()) {
        Icon(Icons.Default.Add, contentDescription = null)
        Text("Добавить услугу", modifier = Modifier.padding(start = 8.dp))
    }
}

@Composable
private fun emptyServicesMessage() {
    Text("За этот день услуг нет", style = MaterialTheme.typography.bodyMedium)
}

/** One priced line with its block; the delete button hands the line to [onDelete]. */
@Composable
internal fun ServiceLineItem(line: CalculatedLine, onDelete: (CalculatedLine) -> Unit) {
    Card(Modifier.fillMaxWidth(), elevation = CardDefaults.cardElevation(1.dp)) {
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(line.serviceName, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Medium)
                // Shows which block the line was priced under, so the two parts of a split entry
                // can be told apart.
                Text(line.block.title(), style = MaterialTheme.typography.bodySmall)
                Text(
                    "${line.qty} ${line.unitLabel} · ${Money.formatRub(line.amountCents)}",
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // Passes the whole line, so the caller's dialog can show its name, quantity and
            // amount.
            IconButton(onClick = { onDelete(line) }) {
                Icon(Icons.Default.Delete, contentDescription = "Удалить")
            }
        }
    }
}

@Composable
private fun footerItem() {
    // Leaves empty space after the last item so it does not end flush with the screen edge.
    Spacer(Modifier.height(24.dp))
}

@Composable
private fun dialogTitle() {
    Text("Удалить услугу?")
}

@Composable
private fun confirmLabel() {
    Text("Удалить")
}

@Composable
private fun cancelLabel() {
    Text("Отмена")
}
