/*
 * Shows a fixed message as body-medium text in the theme's error color; the text is set at
 * construction, so a different message needs a new instance.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ErrorMessageItem(
    private val message: String,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Text(text = message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
    }
}
