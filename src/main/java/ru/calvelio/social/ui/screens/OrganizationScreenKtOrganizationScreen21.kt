package ru.calvelio.social.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

// Back navigation button in the top bar.
private class BackNavigationButton(
    private val onBack: () -> Unit,
) {
    /**
     * Each tap goes straight to onBack; this class keeps no state of its own.
     */
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack, content = backButtonIcon)
    }
}
