/*
 * Shows a modal dialog where a worker enters a daily quantity of one service for a date, sees the
 * charge split, and saves the entry. Every edit of the quantity text restarts a preview request to
 * the repository, and its result or message fills the state the dialog draws. Pressing the add
 * button saves in a coroutine scoped to this composition. While saving is true, the add button,
 * the back button and outside dismissal are all blocked. Success is reported through onAdded, and
 * a failure is shown inline.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import java.time.LocalDate

import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

import ru.calvelio.social.data.db.entity.ServiceEntity
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.domain.model.CatalogSnapshot
import ru.calvelio.social.domain.model.PreviewResult
import ru.calvelio.social.util.Money

/**
 * The dialog never closes itself: onAdded runs only after a successful save, and the caller must
 * then remove it, as it must after onDismiss.
 */
@Composable
fun AddServiceDialog(
    service: ServiceEntity,
    catalog: CatalogSnapshot,
    date: LocalDate,
    repository: SocialRepository,
    recipientId: String,
    workerId: String,
    onDismiss: () -> Unit,
    onAdded: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Starting at "1" gives a valid quantity, so a preview is requested as soon as the dialog
    // opens.
    var quantityText by remember { mutableStateOf("1") }
    var preview by remember { mutableStateOf<PreviewResult?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var saving by remember { mutableStateOf(false) }

    // Null covers empty text, "0" and digit strings too large for Int, such as "3000000000", which
    // toIntOrNull rejects; the input filter already rules out signs.
    val qty = quantityText.toIntOrNull()?.takeIf { it > 0 }
    // Only the first norm period for the service is shown in the label.
    val normPeriod = catalog.normsByService[service.id]?.firstOrNull()
    val price = servicePriceCents(service, catalog, date)
    val unitLabel = serviceUnitLabel(service.unit)
    val meters = service.inputType == "METERS"

    // Keyed on the raw text rather than qty, so "01" after "1" also restarts the preview; a key
    // change cancels the running block before starting a new one.
    LaunchedEffect(service.id, quantityText, date) {
        error = null
        preview = null
        // Both fields are cleared first, so an invalid quantity leaves no stale preview or message
        // on screen.
        if (qty == null) return@LaunchedEffect
        // runCatching also captures the CancellationException of a cancelled call, which is why
        // the check below is still needed.
        val result = runCatching {
            repository.previewEntry(recipientId, workerId, date, service.id, qty)
        }
        // A run cancelled by a newer edit stops here, so it leaves the newer run's state alone.
        ensureActive()
        // On failure, getOrNull gives null, so the preview stays empty next to the message.
        result.exceptionOrNull()?.let { error = it.message ?: "Не удалось рассчитать услугу" }
        preview = result.getOrNull()
    }

    // Outside taps and the back gesture are ignored while a save is in flight.
    AlertDialog(
        onDismissRequest = { if (!saving) onDismiss() },
        title = {
            Text(
                text = service.name,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(text = service.category, style = MaterialTheme.typography.bodySmall)
                Text(
                    text = serviceNormLabel(normPeriod?.periodType, normPeriod?.qty),
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    text = "Цена: ${price?.let { "${Money.formatRub(it)} за $unitLabel" } ?: "не задана"}",
                    style = MaterialTheme.typography.bodySmall,
                )
                // Non-digit characters are dropped, so pasting "1,5" leaves "15".
                OutlinedTextField(
                    value = quantityText,
                    onValueChange = { quantityText = it.filter { ch -> ch.isDigit() } },
                    modifier = Modifier.fillMaxWidth(),
                    label = {
                        Text(if (meters) "Метраж в день" else "Количество в день")
                    },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
                // The split comes from the repository's calculation; the dialog only formats the
                // quantity within the norm, the quantity above it, and the accrued and payable
                // sums.
                preview?.let { result ->
                    Text(
                        text = "По нормативу: ${result.calculation.socialQty} · сверх: ${result.calculation.aboveQty}",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Text(
                        text = "Начислено: ${Money.formatRub(result.calculation.accruedCents)}",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Text(
                        text = "К оплате: ${Money.formatRub(result.calculation.payableCents)}",
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    if (result.hasAboveNorm) {
                        Text(
                            text = "Внимание: часть услуги пойдёт сверх норматива",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                }
                if (saving) {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                }
                error?.let { message ->
                    Text(
                        text = message,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    if (qty == null) {
                        // Sets a message without starting a save when the text is not a positive
                        // quantity.
                        error = "Укажите количество"
                        return@Button
                    }
                    error = null
                    saving = true
                    scope.launch {
                        // qty is the value from the composition in which the button was clicked,
                        // so later edits do not change what is saved.
                        val result = runCatching {
                            repository.addServiceEntry(
                                recipientId = recipientId,
                                workerId = workerId,
                                date = date,
                                serviceId = service.id,
                                quantity = qty,
                            )
                        }
                        // Reset before handling the result, so a failure re-enables the button and
                        // dismissal, and the user can retry.
                        saving = false
                        result.fold(
                            onSuccess = { onAdded() },
                            onFailure = { error = it.message ?: "Не удалось добавить услугу" },
                        )
                    }
                },
                enabled = qty != null && !saving,
            ) {
                Text("Добавить")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !saving) { Text("Назад") }
        },
    )
}
