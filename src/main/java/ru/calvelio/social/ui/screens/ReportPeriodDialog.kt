/*
 * Shows a dialog for choosing a report period that stays inside one calendar month, and returns
 * the chosen range through onConfirm. Three remembered values hold the state: the anchor month and
 * the start and end dates. The arrow buttons move the anchor month and reset the range to cover
 * that whole month. The two date buttons open platform date pickers limited to the anchor month.
 * The confirm button is enabled only while the validity check passes, and it builds a new
 * ReportPeriod from start and end alone.
 */
package ru.calvelio.social.ui.screens

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import ru.calvelio.social.domain.model.ReportPeriod
import ru.calvelio.social.util.AppDate

@Composable
fun ReportPeriodDialog(
    period: ReportPeriod = ReportPeriod.current(),
    onDismiss: () -> Unit,
    onConfirm: (ReportPeriod) -> Unit,
) {
    val context = LocalContext.current
    // remember has no keys, so these values are seeded from period only on first composition; a
    // different period passed in later does not reset what the user has picked.
    var anchorMonth by remember { mutableStateOf(period.month) }
    var start by remember { mutableStateOf(period.start) }
    var end by remember { mutableStateOf(period.end) }

    // This is recomputed on every recomposition from the current state. For example, start on day
    // 10 and end on day 5 of the anchor month fails the first test. The pickers cannot choose a
    // day outside the anchor month, so the month tests can fail only if the incoming period's
    // dates lie outside period.month.
    val valid = !start.isAfter(end) &&
        YearMonth.from(start) == anchorMonth && YearMonth.from(end) == anchorMonth

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(ReportStrings.periodDialogTitle) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // anchorMonth is written before start and end, so both read the new month.
                    // Stepping back from a 31-day month gives day 1 through the last day of the
                    // previous month, whatever its length.
                    IconButton(onClick = {
                        anchorMonth = anchorMonth.minusMonths(1)
                        start = anchorMonth.atDay(1)
                        end = anchorMonth.atEndOfMonth()
                    }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = null) }
                    Text(
                        text = "${AppDate.monthTitleCapitalized(anchorMonth)} г.",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    IconButton(onClick = {
                        anchorMonth = anchorMonth.plusMonths(1)
                        start = anchorMonth.atDay(1)
                        end = anchorMonth.atEndOfMonth()
                    }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) }
                }

                // DatePickerDialog counts months from zero, so one is subtracted when seeding the
                // picker and added back in the callback. The bounds use the anchor month at the
                // moment the picker opens.
                fun pickDate(initial: LocalDate, apply: (LocalDate) -> Unit) {
                    DatePickerDialog(
                        context,
                        { _, y, m, d -> apply(LocalDate.of(y, m + 1, d)) },
                        initial.year,
                        initial.monthValue - 1,
                        initial.dayOfMonth,
                    ).apply {
                        // The bounds are midnight in the device's default zone, converted to epoch
                        // milliseconds as DatePicker expects.
                        val zone = ZoneId.systemDefault()
                        datePicker.minDate =
                            anchorMonth.atDay(1).atStartOfDay(zone).toInstant().toEpochMilli()
                        datePicker.maxDate =
                            anchorMonth.atEndOfMonth().atStartOfDay(zone).toInstant().toEpochMilli()
                    }.show()
                }

                // Both buttons take weight 1f, so they split the row evenly.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // The chosen start is not compared with end here; a start later than end shows
                    // the error text and disables confirm instead.
                    OutlinedButton(
                        onClick = { pickDate(start) { start = it } },
                        modifier = Modifier.weight(1f),
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(ReportStrings.periodStartPrefix, style = MaterialTheme.typography.labelSmall)
                            Text(AppDate.format(start), style = MaterialTheme.typography.titleSmall)
                        }
                    }
                    // Picking an end date works the same way and has the same lack of ordering
                    // check.
                    OutlinedButton(
                        onClick = { pickDate(end) { end = it } },
                        modifier = Modifier.weight(1f),
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(ReportStrings.periodEndPrefix, style = MaterialTheme.typography.labelSmall)
                            Text(AppDate.format(end), style = MaterialTheme.typography.titleSmall)
                        }
                    }
                }

                // This message covers both conditions in valid, because the check does not record
                // which one failed.
                if (!valid) {
                    Text(
                        text = "Даты должны быть внутри одного месяца, начало — не позже конца",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(top = 2.dp),
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onConfirm(ReportPeriod(start, end)) },
                enabled = valid,
            ) { Text(ReportStrings.periodApply) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(ReportStrings.cancel) }
        },
    )
}
