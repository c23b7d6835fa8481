/*
 * Renders a full-width outlined text field for the address as a lazy list item, showing the
 * caller-owned MutableState and writing each edit straight back into it.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth

internal class AddressFieldItem(
    private val addressState: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // There is no singleLine flag, so a long address can wrap onto several lines.
        OutlinedTextField(value = addressState.value, onValueChange = { addressState.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Адрес") })
    }
}
