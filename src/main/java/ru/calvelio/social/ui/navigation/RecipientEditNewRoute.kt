/*
 * Shows the recipient edit screen with no existing recipient for the current worker. Its back
 * action pops the navigation stack.
 */
package ru.calvelio.social.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.ui.screens.RecipientEditScreen

internal class RecipientEditNewRoute(
    private val repository: SocialRepository,
    private val workerId: String,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        // The recipientId is always null here, which is the only difference from
        // RecipientEditRoute. Neither the animation scope nor the back-stack entry is read.
        RecipientEditScreen(
            repository = repository,
            recipientId = null,
            workerId = workerId,
            onBack = { navController.popBackStack() },
        )
    }
}
