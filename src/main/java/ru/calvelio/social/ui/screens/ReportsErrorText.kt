/*
 * Shows one fixed message as a lazy-list row, in the theme's error color and medium body style; it
 * can only be called inside a lazy item scope.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ReportsErrorText(private val message: String) {
    @Composable
    fun LazyItemScope.Content() {
        Text(
            text = message,
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
