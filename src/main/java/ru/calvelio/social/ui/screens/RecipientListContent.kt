/*
 * Lays out the recipient list body: a search field bound to searchState, a button that raises
 * showReportPeriod, a count line and a lazy list of recipients. No filtering happens here, because
 * filtered arrives ready and both the count and the list show it as given. All state lives with
 * the caller, and this composable only reads it or writes the MutableState holders it was handed.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ru.calvelio.social.data.db.entity.AppSettingsEntity
import ru.calvelio.social.data.db.entity.RecipientEntity

/**
 * The state holders are passed whole rather than as plain values, so RecipientItem receives
 * settings, substituteIds and deleteTarget themselves.
 */
@Composable
private fun RecipientListContent(
    padding: PaddingValues,
    filtered: List<RecipientEntity>,
    settings: State<AppSettingsEntity?>,
    substituteIds: State<Set<String>>,
    onOpenRecipient: (String) -> Unit,
    onEditRecipient: (String) -> Unit,
    searchState: MutableState<String>,
    deleteTarget: MutableState<RecipientEntity?>,
    showReportPeriod: MutableState<Boolean>,
) {
    // A delegated read, so a change to searchState recomposes this function with the new text.
    val search by searchState
    Column(
        Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        OutlinedTextField(
            value = search,
            onValueChange = { searchState.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp),
            label = { Text(searchLabel) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            trailingIcon = {
                if (searchState.value.isNotEmpty()) {
                    // Shown only while the query is non-empty; tapping it resets searchState to
                    // the empty string.
                    Text(
                        "✕",
                        modifier = Modifier
                            .padding(12.dp)
                            .clickable { searchState.value = "" },
                    )
                }
            },
            singleLine = true,
        )
        // Only sets showReportPeriod to true, and nothing in this function sets it back.
        OutlinedButton(
            onClick = { showReportPeriod.value = true },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
        ) {
            reportPeriodButtonContent()
        }
        // Shows the size of filtered, the same list rendered below.
        Text(
            "Получателей: ${filtered.size}",
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(vertical = 8.dp),
        )
        // fillMaxSize inside the Column takes the height left after the field, button and count
        // line.
        LazyColumn(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Keyed by recipient id so items keep their identity when the list changes; duplicate
            // ids in filtered would make LazyColumn throw.
            items(filtered.size, key = { idx -> filtered[idx].id }) { idx ->
                RecipientItem(
                    filtered[idx], settings, substituteIds,
                    onOpenRecipient, onEditRecipient, deleteTarget,
                )
            }
            // A single extra item after the last recipient, present even when filtered is empty.
            item {
                listFooter()
            }
        }
    }
}
