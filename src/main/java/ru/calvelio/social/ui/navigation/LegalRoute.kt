/*
 * Shows the legal screen as a navigation destination. It reads nothing from its back stack entry,
 * and back pops it off the controller's stack.
 */
package ru.calvelio.social.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.calvelio.social.ui.screens.LegalScreen

internal class LegalRoute(
    private val controller: NavHostController,
) {
    /**
     * Takes no route arguments. Back pops this entry off the stack.
     */
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        LegalScreen(
            onBack = { controller.popBackStack() },
        )
    }
}
