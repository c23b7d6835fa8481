/*
 * Renders a full-width outlined text field for the pension value as a lazy list item, bound to a
 * caller-owned MutableState that each edit overwrites.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth

internal class PensionFieldItem(
    private val pensionState: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The value is kept as free text, with no numeric filtering, and singleLine keeps it to
        // one line.
        OutlinedTextField(value = pensionState.value, onValueChange = { pensionState.value = it }, modifier = Modifier.fillMaxWidth(), singleLine = true, label = { Text("Пенсия") })
    }
}
