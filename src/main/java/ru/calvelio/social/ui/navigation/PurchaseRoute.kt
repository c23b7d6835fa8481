/*
 * Supplies the composable content for the purchase destination. It hands the whole app container
 * to PurchaseScreen and pops the back stack on back, and no route arguments are read.
 */
package ru.calvelio.social.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.calvelio.social.AppContainer
import ru.calvelio.social.ui.screens.PurchaseScreen

internal class PurchaseRoute(
    private val container: AppContainer,
    private val controller: NavHostController,
) {
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        PurchaseScreen(
            container = container,
            onBack = { controller.popBackStack() },
        )
    }
}
