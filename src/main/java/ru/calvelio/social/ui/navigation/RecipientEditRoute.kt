/*
 * Opens the recipient edit screen for an existing recipient, whose id comes from the navigation
 * arguments. Back pops the stack.
 */
package ru.calvelio.social.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.ui.screens.RecipientEditScreen

internal class RecipientEditRoute(
    private val repository: SocialRepository,
    private val workerId: String,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // If the entry has no recipientId string, nothing is composed and the destination stays
        // blank instead of the screen opening without an id.
        val recipientId = entry.arguments?.getString("recipientId") ?: return
        RecipientEditScreen(
            repository = repository,
            recipientId = recipientId,
            workerId = workerId,
            onBack = { navController.popBackStack() },
        )
    }
}
