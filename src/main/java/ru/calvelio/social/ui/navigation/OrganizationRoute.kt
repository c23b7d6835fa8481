package ru.calvelio.social.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.calvelio.social.data.profile.LocalProfile
import ru.calvelio.social.data.profile.ProfileStore
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.ui.screens.OrganizationScreen

internal class OrganizationRoute(
    private val repository: SocialRepository,
    private val profile: LocalProfile,
    private val controller: NavHostController,
) {
    /**
     * The name is read from the profile store when this destination composes, not when the class is
     * constructed, so it reflects the profile at that moment (a name edited in settings included).
     */
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        val fio = ProfileStore(LocalContext.current).current()?.fio ?: profile.fio
        OrganizationScreen(
            repository = repository,
            profileFio = fio,
            onBack = { controller.popBackStack() },
        )
    }
}
