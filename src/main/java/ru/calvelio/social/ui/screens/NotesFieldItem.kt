/*
 * Renders a full-width outlined text field for notes as a lazy list item, reading and writing the
 * MutableState that the caller owns and shares.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth

internal class NotesFieldItem(
    private val notesState: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // There is no singleLine flag, so long notes can wrap onto several lines.
        OutlinedTextField(value = notesState.value, onValueChange = { notesState.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Примечания") })
    }
}
