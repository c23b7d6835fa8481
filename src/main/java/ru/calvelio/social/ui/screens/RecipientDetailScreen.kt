/*
 * Holds the recipient page and the pieces it is drawn from. RecipientDetailScreen collects the
 * recipient's entries, visits, settings and substitute state as flows. It reloads the month
 * summary whenever these or the shown month change, then derives the PM, the payment cap, the
 * month's lines and the visit day groups. It passes these, together with its mutable states, to
 * RecipientDetailScreenBody, which is invoked with the scaffold padding. Setting deleteTargetState
 * opens a confirmation, and only a confirmed delete runs deleteRecipientEntry in the remembered
 * scope. The month card caps only social lines, through RecipientPaymentRules.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.launch
import ru.calvelio.social.data.db.entity.RecipientEntity
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.domain.calc.RecipientPaymentRules
import ru.calvelio.social.domain.model.ActBlock
import ru.calvelio.social.domain.model.CalculatedLine
import ru.calvelio.social.domain.model.RecipientMonthSummary
import ru.calvelio.social.domain.model.ReportPeriod
import ru.calvelio.social.util.AppDate
import ru.calvelio.social.util.Money

/**
 * The recipient's page. It owns the states that [RecipientDetailScreenBody] draws, the month's
 * report-period dialog and the confirmation before a service line is deleted.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecipientDetailScreen(
    repository: SocialRepository,
    workerId: String,
    recipientId: String,
    canEdit: Boolean,
    canCreateVisit: Boolean,
    onBack: () -> Unit,
    onAddVisit: (LocalDate) -> Unit,
    onServices: (LocalDate) -> Unit,
    onReport: (ReportPeriod) -> Unit,
) {
    val context = LocalContext.current
    // The scope is tied to this composition, so a delete launched from the dialog is cancelled if
    // the screen leaves composition first.
    val scope = rememberCoroutineScope()
    // Stays null until the first successful summary load. Until then the title shows the
    // placeholder and RecipientSummaryItem draws nothing.
    val recipientState = remember { mutableStateOf<RecipientEntity?>(null) }
    // Starts on the month that contains AppDate.today(). The month arrows change it through
    // monthState, which is handed to the body.
    val monthState = remember { mutableStateOf(YearMonth.from(AppDate.today())) }
    val tabState = remember { mutableIntStateOf(0) }
    // A non-null value opens the delete confirmation further down; clearing it closes the dialog.
    val deleteTargetState = remember { mutableStateOf<CalculatedLine?>(null) }
    // Null until the first load succeeds. While null, the month has no lines and the visit count
    // shows 0.
    var summary by remember { mutableStateOf<RecipientMonthSummary?>(null) }
    var showReportDialog by remember { mutableStateOf(false) }

    // Keying remember on recipientId creates the flow again only when the id changes.
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and starts
    // from an empty list.
    val entries by remember(recipientId) { repository.observeEntries(recipientId) }.collectAsStateWithLifecycle(initialValue = emptyList())
    val visits by remember(recipientId) { repository.observeVisits(recipientId) }.collectAsStateWithLifecycle(initialValue = emptyList())
    // Starts as null, so the first PM resolution sees no settings value.
    val settings by remember { repository.observeSettings() }.collectAsStateWithLifecycle(initialValue = null)
    // The initial pair false to null means "not a substitute, no reason" until the flow emits.
    val substituteState by remember(recipientId, workerId) {
        repository.observeSubstituteState(recipientId, workerId)
    }.collectAsStateWithLifecycle(initialValue = false to null)

    val month = monthState.value
    // Rebuilt when the month, the entries or the visits change, so an added or deleted service
    // shows at once. A failed load keeps the last summary.
    LaunchedEffect(recipientId, month, entries, visits) {
        // A key change cancels the running load and starts a new one. runCatching keeps a failed
        // load from replacing the previous summary.
        runCatching { repository.getMonthSummary(recipientId, month) }.onSuccess {
            summary = it
            // The recipient comes from the summary, so the title and the summary card refresh
            // together with the month data.
            recipientState.value = it.recipient
        }
    }

    val recipient = recipientState.value
    // Both the settings PM and the recipient's own PM may be null. How they combine is left
    // entirely to RecipientPaymentRules.resolvePmCents.
    val pmCents = RecipientPaymentRules.resolvePmCents(settings?.pmCents, recipient?.pmCents)
    // Before the recipient loads, the pension counts as 0. The card labels the recipient paid only
    // when this cap is above 0.
    val socialCapCents = RecipientPaymentRules.socialCapCents(recipient?.pensionCents ?: 0L, pmCents)
    // Only lines whose service date falls in the shown month are kept, so a line priced for the
    // previous month is dropped here.
    val monthLines = remember(summary, month) {
        summary?.pricing?.lines?.filter { YearMonth.from(it.serviceDate) == month }.orEmpty()
    }
    // A visit without services still shows under its date, so a day opened from the date picker
    // can be reached again. Dates are ISO yyyy-MM-dd.
    val visitGroups = remember(visits, monthLines, month) {
        // Example: visits on days 3 and 10, with lines on days 10 and 12, give days 12, 10 and 3
        // in that order. Day 3 has an empty line list. Dates outside the shown month are filtered
        // out before the merge.
        val visitDates = visits.map { LocalDate.parse(it.serviceDate) }
        (visitDates.filter { YearMonth.from(it) == month } + monthLines.map { it.serviceDate })
            .distinct()
            .sortedDescending()
            .map { date -> date to monthLines.filter { it.serviceDate == date } }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(recipient?.fio ?: "Получатель") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
                    }
                },
                actions = {
                    IconButton(onClick = { showReportDialog = true }) {
                        // This tap only opens the report period dialog below; navigation happens
                        // on confirm.
                        Icon(Icons.AutoMirrored.Filled.ReceiptLong, contentDescription = "Отчёт")
                    }
                },
            )
        },
    ) { padding ->
        RecipientDetailScreenBody(
            pmCents = pmCents,
            socialCapCents = socialCapCents,
            substitute = substituteState.first,
            substituteReason = substituteState.second.orEmpty(),
            monthLines = monthLines,
            monthVisits = summary?.visitsCount ?: 0,
            canAddServices = canCreateVisit,
            workerId = workerId,
            context = context,
            scope = scope,
            repository = repository,
            recipientId = recipientId,
            onAddVisit = onAddVisit,
            visitGroups = visitGroups,
            onOpenVisit = onServices,
            recipientState = recipientState,
            monthState = monthState,
            tabState = tabState,
            deleteTargetState = deleteTargetState,
        )(padding)
    }

    // The dialog opens on the shown month; the report destination reads the period from the route.
    if (showReportDialog) {
        // The dialog is prefilled with the whole shown month, and the chosen period goes to
        // onReport only after confirmation.
        ReportPeriodDialog(
            period = ReportPeriod.month(month),
            onDismiss = { showReportDialog = false },
            onConfirm = { period ->
                showReportDialog = false
                onReport(period)
            },
        )
    }

    // A line marked for deletion is removed only after this confirmation, and only with edit rights.
    val deleteTarget = deleteTargetState.value
    // Without edit rights a set target opens no dialog, so nothing can be deleted from this
    // screen.
    if (canEdit && deleteTarget != null) {
        // deleteTarget is a local value, so the launched coroutine keeps entryId after the state
        // is cleared. The deletion reports no result here. The page refreshes only if the
        // repository's entries flow emits, which reruns the summary effect.
        AlertDialog(
            onDismissRequest = { deleteTargetState.value = null },
            title = { Text("Удалить услугу?") },
            text = {
                Text(
                    "${deleteTarget.serviceName}\n${AppDate.format(deleteTarget.serviceDate)} · " +
                        "${deleteTarget.qty} ${deleteTarget.unitLabel} · ${Money.formatRub(deleteTarget.amountCents)}\n\n" +
                        "Удалённую услугу нельзя восстановить."
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        deleteTargetState.value = null
                        scope.launch { deleteRecipientEntry(repository, deleteTarget.entryId) }
                    }
                ) { Text("Удалить") }
            },
            dismissButton = {
                TextButton(onClick = { deleteTargetState.value = null }) { Text("Отмена") }
            },
        )
    }
}

/** Recipient card at the top of the page: contacts, PM, payment cap and the substitute mark. */
@Composable
internal fun RecipientSummaryItem(
    pmCents: Long,
    socialCapCents: Long,
    substitute: Boolean,
    substituteReason: String,
    recipientState: MutableState<RecipientEntity?>,
) {
    // Draws nothing until the recipient has been loaded.
    val recipient = recipientState.value ?: return
    Card(Modifier.fillMaxWidth(), elevation = CardDefaults.cardElevation(1.dp)) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            HeaderLine(recipient)
            // A blank phone is left out entirely rather than shown as an empty label.
            if (recipient.phone.isNotBlank()) {
                Text("Телефон: ${recipient.phone}", style = MaterialTheme.typography.bodyMedium)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The label follows the cap alone: a cap of 0 shows "Бесплатный", and any positive
                // cap shows "Платный".
                Text(
                    text = if (socialCapCents > 0L) "Платный" else "Бесплатный",
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold,
                )
                Text("№ ${recipient.externalId}", style = MaterialTheme.typography.bodySmall)
                if (substitute) SubstituteBadge()
            }
            // The reason appears only for a substitute and only when it is not blank.
            if (substitute && substituteReason.isNotBlank()) {
                Text("Причина подмены: $substituteReason", style = MaterialTheme.typography.bodySmall)
            }
            // All amounts are held in cents and formatted as roubles by Money.formatRub.
            Text("Пенсия: ${Money.formatRub(recipient.pensionCents)}", style = MaterialTheme.typography.bodyMedium)
            Text("ПМ: ${Money.formatRub(pmCents)}", style = MaterialTheme.typography.bodyMedium)
            Text("Потолок выплат: ${Money.formatRub(socialCapCents)}", style = MaterialTheme.typography.bodyMedium)
            // Notes are shown as written, below the amounts, and only when they are not blank.
            if (recipient.notes.isNotBlank()) {
                Text(recipient.notes, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** The month with its arrows, visit count and totals; as in the act, only social services are capped. */
@Composable
internal fun MonthSummaryCard(
    month: YearMonth,
    monthLines: List<CalculatedLine>,
    monthVisits: Int,
    socialCapCents: Long,
    onPreviousMonth: () -> Unit,
    onNextMonth: () -> Unit,
) {
    // Lines are split by block, so the cap can be applied to the social sum alone.
    val socialCents = monthLines.filter { it.block == ActBlock.SOCIAL }.sumOf { it.amountCents }
    val otherCents = monthLines.filter { it.block != ActBlock.SOCIAL }.sumOf { it.amountCents }
    Card(Modifier.fillMaxWidth(), elevation = CardDefaults.cardElevation(1.dp)) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The arrows only call back; the caller changes the month, and the summary effect
                // then reloads.
                IconButton(onClick = onPreviousMonth) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Предыдущий месяц")
                }
                Text(
                    text = "${AppDate.monthTitleCapitalized(month)} г.",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                IconButton(onClick = onNextMonth) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Следующий месяц")
                }
            }
            // The count comes from the summary's visitsCount, not from the number of visit groups
            // shown.
            Text("Посещений: $monthVisits", style = MaterialTheme.typography.bodyMedium)
            // An entry split into social and above-norm lines counts as one service.
            Text("Услуг: ${monthLines.map { it.entryId }.distinct().size}", style = MaterialTheme.typography.bodyMedium)
            // Accrued shows both sums without the cap. For example, 500 roubles of social lines
            // plus 200 of other lines shows 700.
            Text(
                "Начислено: ${Money.formatRub(socialCents + otherCents)}",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
            )
            // Only the social sum passes through socialPayableCents with the cap. Other blocks are
            // added in full, so this amount can differ from the accrued one.
            Text(
                "К оплате: ${Money.formatRub(RecipientPaymentRules.socialPayableCents(socialCents, socialCapCents) + otherCents)}",
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/** One visit day with its number of services and their sum; a tap opens the day. */
@Composable
internal fun VisitCard(date: LocalDate, lines: List<CalculatedLine>, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth(), elevation = CardDefaults.cardElevation(1.dp)) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(AppDate.format(date), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Medium)
            // Services are counted by distinct entryId, while the sum covers every line. For
            // example, lines from entries A, A and B show 2 services and the total of all three
            // amounts.
            Text(
                text = if (lines.isEmpty()) {
                    "Услуг нет"
                } else {
                    "Услуг: ${lines.map { it.entryId }.distinct().size} · ${Money.formatRub(lines.sumOf { it.amountCents })}"
                },
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/** One priced line of the month with its date and block; the button only asks for deletion. */
@Composable
internal fun ServiceLineCard(line: CalculatedLine, onDelete: () -> Unit) {
    Card(Modifier.fillMaxWidth(), elevation = CardDefaults.cardElevation(1.dp)) {
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(line.serviceName, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Medium)
                // The date and block title share one line, so a split entry's social and
                // above-norm lines can be told apart.
                Text("${AppDate.format(line.serviceDate)} · ${line.block.title()}", style = MaterialTheme.typography.bodySmall)
                Text(
                    "${line.qty} ${line.unitLabel} · ${Money.formatRub(line.amountCents)}",
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The tap only reports the request; deletion itself waits for the confirmation dialog
            // on the page.
            IconButton(onClick = onDelete) {
                Icon(Icons.Default.Delete, contentDescription = "Удалить")
            }
        }
    }
}

@Composable
internal fun RecipientDetailFooter() {
    // Leaves 32dp of empty space after the last item on the page.
    Spacer(Modifier.height(32.dp))
}
