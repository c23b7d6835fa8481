/*
 * Shows the recipient list for the current worker and turns each of its callbacks into navigation
 * by string route: recipient details, editing, creation, settings and reports.
 */
package ru.calvelio.social.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.ui.screens.RecipientListScreen

internal class RecipientListRoute(
    private val repository: SocialRepository,
    private val workerId: String,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        // A report opened from the list has no recipient, so the recipient segment is the "-"
        // placeholder, which ReportsRoute reads as no recipient. The period's start and end fill
        // the last two segments.
        RecipientListScreen(
            repository = repository,
            workerId = workerId,
            onOpenRecipient = { id -> navController.navigate("recipient/$id") },
            onEditRecipient = { id -> navController.navigate("recipientEdit/$id") },
            onCreateRecipient = { navController.navigate("recipientCreate") },
            onOpenSettings = { navController.navigate("settings") },
            onCreateReport = { period ->
                navController.navigate("reports/-/${period.start}/${period.end}")
            },
        )
    }
}
