/*
 * Renders the text and button of a contacts prompt inside a caller's Column: a heading, a short
 * description and a full-width button whose click sets the caller-owned showContacts flag to true.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.ContactsCardContent(
    showContacts: MutableState<Boolean>,
) {
    // The nested Column applies its own 16dp padding and 8dp spacing, separate from the layout of
    // the receiving ColumnScope.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        androidx.compose.material3.Text(
            text = "Нужна адаптация под ваше отделение?",
            style = MaterialTheme.typography.titleMedium,
        )
        androidx.compose.material3.Text(
            text = "Добавим услуги, цены и нормативы, изменим формы актов и отчёта.",
            style = MaterialTheme.typography.bodyMedium,
        )
        // The click lambda is remembered with no keys, so it keeps writing to the showContacts
        // object passed on first composition; this function only ever sets true, so hiding the
        // contacts again is left to the caller.
        OutlinedButton(
            onClick = remember { { showContacts.value = true } },
            modifier = Modifier.fillMaxWidth(),
        ) { androidx.compose.material3.Text("Контакты разработчика") }
    }
}
