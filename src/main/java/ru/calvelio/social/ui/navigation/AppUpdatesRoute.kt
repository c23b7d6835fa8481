/*
 * Wraps AppUpdatesScreen as navigation content. Its only wiring is a back action that pops the
 * controller's back stack, and the entry's arguments are not read.
 */
package ru.calvelio.social.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.calvelio.social.ui.screens.AppUpdatesScreen

internal class AppUpdatesRoute(
    private val controller: NavHostController,
) {
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AppUpdatesScreen(
            onBack = { controller.popBackStack() },
        )
    }
}
