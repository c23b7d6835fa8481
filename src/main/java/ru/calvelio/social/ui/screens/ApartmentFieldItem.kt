/*
 * Renders a full-width outlined text field for the apartment as a lazy list item, reading and
 * writing the MutableState that the caller owns and shares.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth

internal class ApartmentFieldItem(
    private val apartmentState: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Each edit replaces the whole state value, and singleLine keeps the field to one line.
        OutlinedTextField(value = apartmentState.value, onValueChange = { apartmentState.value = it }, modifier = Modifier.fillMaxWidth(), singleLine = true, label = { Text("Квартира") })
    }
}
