package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shows the social worker's name that is printed in the report.
internal class ProfileFioNote(
    private val profileFio: String,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Shown as read-only text. This screen offers no input for profileFio, so it displays
        // whatever value was passed in.
        Text(
            text = "ФИО соцработника (печатается в отчёте): $profileFio",
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
