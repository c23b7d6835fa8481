package ru.calvelio.social.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType

internal class PmAmountField(
    private val pmTextState: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Raw text is kept instead of a number, so partial input such as "12," survives.
        // Conversion to cents happens when the settings are saved.
        OutlinedTextField(
            value = pmTextState.value,
            onValueChange = { pmTextState.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = pmFieldLabel,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
    }
}

private val pmFieldLabel: @Composable () -> Unit = { Text("ПМ, от которого рассчитываются Расходы (руб.)") }
