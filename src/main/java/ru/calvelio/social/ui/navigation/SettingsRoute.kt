/*
 * Shows the settings screen with the app version from BuildConfig and the current theme mode. It
 * maps each entry to navigation: three sub-pages under settings/, the purchase screen, and back.
 */
package ru.calvelio.social.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.calvelio.social.AppContainer
import ru.calvelio.social.BuildConfig
import ru.calvelio.social.data.profile.LocalProfile
import ru.calvelio.social.data.settings.ThemeMode
import ru.calvelio.social.ui.screens.SettingsScreen

/**
 * themeMode is fixed when this object is built, so the screen shows a new mode only once the
 * caller builds the route again with the updated value. onThemeModeChange only passes the choice
 * upward.
 */
internal class SettingsRoute(
    private val container: AppContainer,
    private val profile: LocalProfile,
    private val themeMode: ThemeMode,
    private val onThemeModeChange: (ThemeMode) -> Unit,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        SettingsScreen(
            container = container,
            profile = profile,
            appVersion = BuildConfig.VERSION_NAME,
            themeMode = themeMode,
            onThemeModeChange = onThemeModeChange,
            onBack = { navController.popBackStack() },
            onOpenUpdates = { navController.navigate("settings/updates") },
            onOpenOrg = { navController.navigate("settings/org") },
            onOpenLegal = { navController.navigate("settings/legal") },
            onOpenPurchase = { navController.navigate("purchase") },
        )
    }
}
