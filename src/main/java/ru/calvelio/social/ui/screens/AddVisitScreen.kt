/*
 * Shows the screen for adding services to one recipient's visit on a chosen date. AddVisitScreen
 * collects the service list and the recipient's entries from the repository, loads the recipient,
 * the catalog and the pricing, and derives the chosen day's priced lines and a filtered,
 * usage-ranked list of services. Tapping a service card opens AddServiceDialog for the selected
 * date. Back and finish first ask the repository to remove empty visits, then navigate away.
 * ServicePickerCard relies on priceFor, unitLabel and normLabel for the price, unit and norm shown
 * on each card.
 */
package ru.calvelio.social.ui.screens

import android.app.DatePickerDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.time.LocalDate
import kotlinx.coroutines.launch
import ru.calvelio.social.data.db.entity.RecipientEntity
import ru.calvelio.social.data.db.entity.ServiceEntity
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.domain.model.ActBlock
import ru.calvelio.social.domain.model.CalculatedLine
import ru.calvelio.social.domain.model.CatalogSnapshot
import ru.calvelio.social.domain.model.PriceBlock
import ru.calvelio.social.domain.model.PricingResult
import ru.calvelio.social.util.AppDate
import ru.calvelio.social.util.Money

/**
 * When true, focusing the search field hides the header, date row, day summary and counter,
 * leaving only the tabs, the search field and the list.
 */
private const val COLLAPSE_HEADER_ON_SEARCH = true

/**
 * Holds all screen state locally. The service dialog can only open once the catalog has loaded.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddVisitScreen(
    repository: SocialRepository,
    workerId: String,
    recipientId: String,
    date: LocalDate? = null,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Both flows start from empty lists, so usage and the visible list stay empty until the
    // repository first emits.
    val services by repository.observeServices().collectAsStateWithLifecycle(emptyList())
    val entries by repository.observeEntries(recipientId).collectAsStateWithLifecycle(emptyList())
    var recipient by remember { mutableStateOf<RecipientEntity?>(null) }
    var catalog by remember { mutableStateOf<CatalogSnapshot?>(null) }
    var pricing by remember { mutableStateOf<PricingResult?>(null) }
    // Remembered once and never changed: the date passed in, or today. finish compares it with
    // selectedDate so that both days can be cleaned up.
    val openedDate = remember { date ?: AppDate.today() }
    var selectedDate by remember { mutableStateOf(openedDate) }
    var search by remember { mutableStateOf("") }
    var searchFocused by remember { mutableStateOf(false) }
    // Holds the block code, "SOCIAL" or "ADDITIONAL", which is matched directly against
    // ServiceEntity.block.
    var section by remember { mutableStateOf("SOCIAL") }
    var selectedService by remember { mutableStateOf<ServiceEntity?>(null) }
    val compactServiceSearch = COLLAPSE_HEADER_ON_SEARCH && searchFocused

    // Reloaded only when recipientId changes. Until then the header is simply not drawn.
    LaunchedEffect(recipientId) { recipient = repository.getRecipient(recipientId) }
    LaunchedEffect(Unit) { catalog = repository.getCatalog() }
    // Pricing is recomputed whenever the entries list changes, so adding a service refreshes the
    // day summary. A failure becomes null, which empties the summary rather than crashing.
    LaunchedEffect(entries) { pricing = runCatching { repository.getPricingForRecipient(recipientId) }.getOrNull() }

    // Keeps only the priced lines whose serviceDate equals the selected day. Null pricing yields
    // an empty list.
    val todayLines = remember(pricing, selectedDate) {
        pricing?.lines?.filter { it.serviceDate == selectedDate }.orEmpty()
    }
    // Counts entries per service id across all of the recipient's entries. For example, three
    // entries of service A and one of B give {A=3, B=1}.
    val usage = remember(entries) { entries.groupingBy { it.serviceId }.eachCount() }
    // Most used services first, then alphabetically
    val visibleServices = remember(services, search, usage, section) {
        // A blank or whitespace-only query keeps every active service in the current section.
        // Otherwise the name or category must contain the lowercased query as a substring.
        val q = search.trim().lowercase()
        // The cap of 150 is applied after sorting, so rarely used services past that point are
        // dropped from the list.
        services
            .filter { s ->
                s.active &&
                    s.block == section &&
                    (q.isEmpty() || s.name.lowercase().contains(q) || s.category.lowercase().contains(q))
            }
            .sortedWith(compareByDescending<ServiceEntity> { usage[it.id] ?: 0 }.thenBy { it.name })
            .take(150)
    }

    // Cleanup runs in a coroutine, and onBack is called only after both removal attempts finish.
    // Their failures are swallowed, so navigation always proceeds.
    fun finish() {
        scope.launch {
            runCatching { repository.removeVisitIfEmpty(recipientId, workerId, openedDate) }
            // The second call happens only when the user picked another day, which avoids
            // repeating the call for the same date.
            if (selectedDate != openedDate) {
                runCatching { repository.removeVisitIfEmpty(recipientId, workerId, selectedDate) }
            }
            onBack()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Добавление услуг") },
                navigationIcon = {
                    IconButton(onClick = { finish() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
                    }
                },
                actions = {
                    Button(onClick = { finish() }) { Text("Завершить") }
                }
            )
        },
        snackbarHost = {
            SnackbarHost(snackbar)
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            // Header, date row and day summary are drawn only outside compact search mode.
            if (!compactServiceSearch) {
                recipient?.let { rec -> HeaderLine(rec) }

                Row(
                    Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Column {
                        Text("Дата услуги", style = MaterialTheme.typography.bodySmall)
                        Text(AppDate.format(selectedDate), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    }
                    // DatePickerDialog uses zero-based months, hence monthValue - 1 going in and
                    // month + 1 coming back. Picking March delivers 2, which becomes LocalDate
                    // month 3.
                    OutlinedButton(
                        onClick = {
                            DatePickerDialog(
                                context,
                                { _, year, month, day -> selectedDate = LocalDate.of(year, month + 1, day) },
                                selectedDate.year,
                                selectedDate.monthValue - 1,
                                selectedDate.dayOfMonth
                            ).show()
                        }
                    ) { Text("📅") }
                }

                Card(Modifier.fillMaxWidth().padding(bottom = 8.dp), elevation = CardDefaults.cardElevation(1.dp)) {
                    VisitServiceLines(todayLines)
                }
            }

            // Any section other than "SOCIAL" maps to tab index 1.
            TabRow(selectedTabIndex = if (section == "SOCIAL") 0 else 1) {
                Tab(selected = section == "SOCIAL", onClick = { section = "SOCIAL" }) {
                    Text("1 Соцуслуги", modifier = Modifier.padding(12.dp))
                }
                Tab(selected = section == "ADDITIONAL", onClick = { section = "ADDITIONAL" }) {
                    Text("2 Доп. услуги", modifier = Modifier.padding(12.dp))
                }
            }

            // Focus changes set searchFocused, which switches compact mode on and off. Clearing
            // the text does not remove focus.
            OutlinedTextField(
                value = search,
                onValueChange = { search = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .onFocusChanged { searchFocused = it.isFocused },
                label = { Text("Поиск услуги…") },
                leadingIcon = { Icon(Icons.Default.Search, null) },
                trailingIcon = {
                    if (search.isNotEmpty()) IconButton(onClick = { search = "" }) { Icon(Icons.Default.Close, "Очистить") }
                },
                singleLine = true,
            )

            if (!compactServiceSearch) {
                Text(
                    if (section == "SOCIAL") "Социальные услуги: ${visibleServices.size}" else "Дополнительные услуги: ${visibleServices.size}",
                    modifier = Modifier.padding(vertical = 6.dp),
                    style = MaterialTheme.typography.bodySmall
                )
            }
            LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Items are keyed by service id, so ids must be unique within visibleServices.
                items(visibleServices, key = { it.id }) { service ->
                    ServicePickerCard(service = service, catalog = catalog, date = selectedDate) {
                        selectedService = service
                    }
                }
                item { Spacer(Modifier.height(24.dp)) }
            }
        }
    }

    // If a service is tapped while the catalog is still null, the selection stays set and the
    // dialog appears as soon as getCatalog returns.
    selectedService?.let { service ->
        val cat = catalog
        if (cat != null) AddServiceDialog(
            service = service,
            catalog = cat,
            date = selectedDate,
            repository = repository,
            recipientId = recipientId,
            workerId = workerId,
            onDismiss = { selectedService = null },
            onAdded = {
                selectedService = null
                scope.launch {
                    // showSnackbar suspends until the message is dismissed, so it runs in the
                    // screen scope after the selection has been cleared.
                    snackbar.showSnackbar("Услуга добавлена, отчет обновлен")
                }
            }
        )
    }
}

/**
 * Shows the full name, then the address. The apartment suffix is added only when it is not blank.
 */
@Composable
internal fun HeaderLine(recipient: RecipientEntity) {
    Text(recipient.fio, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
    val line = buildString {
        append(recipient.address)
        if (recipient.apartment.isNotBlank()) append(", кв. ${recipient.apartment}")
    }
    Text(line, style = MaterialTheme.typography.bodySmall)
}

/**
 * Day summary: the selected day's priced lines and their total, or a note when there are none.
 */
@Composable
private fun VisitServiceLines(lines: List<CalculatedLine>) {
    Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("Услуги за день", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Medium)
        if (lines.isEmpty()) {
            Text("За этот день услуг пока нет", style = MaterialTheme.typography.bodySmall)
        } else {
            // Lines are ordered by serviceSortOrder, with the service name breaking ties.
            lines.sortedWith(compareBy<CalculatedLine>(CalculatedLine::serviceSortOrder, CalculatedLine::serviceName)).forEach { line ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Lines in the ABOVE_NORM block get a suffix marking them as above the norm.
                    val above = if (line.block == ActBlock.ABOVE_NORM) " (сверх норматива)" else ""
                    Text(
                        "${line.serviceName}: ${line.qty} ${line.unitLabel}$above",
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodySmall
                    )
                    Text(Money.formatRub(line.amountCents), style = MaterialTheme.typography.bodySmall)
                }
            }
            // The total is the sum of amountCents over all shown lines. For example, 15000 and
            // 7550 give 22550, which Money.formatRub then formats.
            Text(
                "Итого: ${Money.formatRub(lines.sumOf { it.amountCents })}",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/**
 * Only the first norm listed for the service is shown. SOCIAL services get a norm label, and every
 * other block shows "без норматива".
 */
@Composable
internal fun ServicePickerCard(service: ServiceEntity, catalog: CatalogSnapshot?, date: LocalDate, onClick: () -> Unit) {
    val price = priceFor(service, catalog, date)
    val norm = catalog?.normsByService?.get(service.id)?.firstOrNull()
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth(), elevation = CardDefaults.cardElevation(1.dp)) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(service.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Medium)
            Text(service.category, style = MaterialTheme.typography.bodySmall)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(unitLabel(service.unit), style = MaterialTheme.typography.bodySmall)
                Text(
                    if (price != null) Money.formatRub(price) else "цена не задана",
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold
                )
                if (service.block == "SOCIAL") {
                    Text(normLabel(norm?.periodType, norm?.qty), style = MaterialTheme.typography.bodySmall)
                } else {
                    Text("без норматива", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

// Latest price of the service's block that is valid on the given date
private fun priceFor(service: ServiceEntity, catalog: CatalogSnapshot?, date: LocalDate): Long? {
    val prices = catalog?.pricesByService?.get(service.id) ?: return null
    // Any block other than "ADDITIONAL" is priced from the SOCIAL price block.
    val block = if (service.block == "ADDITIONAL") PriceBlock.ADDITIONAL else PriceBlock.SOCIAL
    // Dates are compared as LocalDate.toString ISO strings, which sort in calendar order only when
    // validFrom and validTo use the same yyyy-MM-dd form. A null validTo means the price has no
    // end date. Among matching prices, the one with the latest validFrom wins.
    val day = date.toString()
    return prices
        .filter { p ->
            p.block == block.name && p.validFrom <= day && (p.validTo?.let { to -> to >= day } ?: true)
        }
        .maxByOrNull { it.validFrom }
        ?.amountCents
}

/**
 * Any unit code not listed here falls back to "раз".
 */
private fun unitLabel(unit: String): String = when (unit) {
    "PIECE" -> "шт."
    "SQUARE_METER" -> "м²"
    "LINEAR_METER" -> "п.м."
    else -> "раз"
}

/**
 * A missing period or quantity gives the "not set" text. Any period other than DAY or WEEK is
 * shown as per month.
 */
private fun normLabel(period: String?, qty: Int?): String {
    if (period == null || qty == null) return "норматив не задан"
    val per = when (period) {
        "DAY" -> "в день"
        "WEEK" -> "в неделю"
        else -> "в месяц"
    }
    return "норматив: $qty $per"
}
