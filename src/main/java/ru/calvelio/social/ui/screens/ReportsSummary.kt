/*
 * Shows a compact card summarising one report period for one recipient or for all of them. Visit,
 * accrued and payable figures come from the act when present, otherwise from the report's totals,
 * otherwise zero. Recipient and row counts come only from the report.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.calvelio.social.data.db.entity.RecipientEntity
import ru.calvelio.social.domain.model.ActData
import ru.calvelio.social.domain.model.ReportPeriod
import ru.calvelio.social.domain.model.WorkerReportData
import ru.calvelio.social.util.Money

@Composable
internal fun SummaryCard(
    period: ReportPeriod,
    recipient: RecipientEntity?,
    act: ActData?,
    report: WorkerReportData?,
) {
    // Computed once so the three fallbacks below share it; null when there is no report.
    val totals = report?.totals()
    // With no act but totals accruing 150000 cents, that amount is shown; with neither, 0 is
    // shown.
    val accrued = act?.accruedCents ?: totals?.accruedCents ?: 0L
    val payable = act?.payableCents ?: totals?.payableCents ?: 0L
    Card(Modifier.fillMaxWidth(), elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(period.title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            // With no selected recipient, the card names all recipients instead.
            Text(
                recipient?.let { "${it.fio} · № ${it.externalId}" } ?: "Все получатели",
                style = MaterialTheme.typography.bodyMedium,
            )
            // Recipients are counted as allRows entries, so with no report this reads 0.
            Text(
                "Получателей: ${report?.allRows?.size ?: 0} · " +
                    "Посещений: ${act?.visitsCount ?: totals?.visits ?: 0}",
                style = MaterialTheme.typography.bodySmall,
            )
            Text("Начислено: ${Money.formatRub(accrued)}", style = MaterialTheme.typography.bodyMedium)
            Text(
                "К оплате: ${Money.formatRub(payable)}",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                "Отчёт: основные ${report?.primaryRows?.size ?: 0}, " +
                    "подработка ${report?.substituteRows?.size ?: 0}",
                style = MaterialTheme.typography.bodySmall,
            )
            // The empty-period note appears alongside the zero figures above, not instead of them.
            if (report == null || report.allRows.isEmpty()) {
                Text(
                    "За выбранный период услуг нет",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
