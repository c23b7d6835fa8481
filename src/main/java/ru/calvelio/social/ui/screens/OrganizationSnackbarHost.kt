package ru.calvelio.social.ui.screens

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

// SnackbarHost(hostState) within Scaffold — messages about the save result.
internal class OrganizationSnackbarHost(
    private val snackbar: SnackbarHostState,
) {
    @Composable
    operator fun invoke() {
        // This host only displays messages; they come from showSnackbar calls on the same state,
        // such as the save result.
        SnackbarHost(hostState = snackbar)
    }
}
