package ru.calvelio.social.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.calvelio.social.data.profile.LocalProfile
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.ui.screens.OrganizationScreen

internal class AppNavContent19(
    private val repository: SocialRepository,
    private val profile: LocalProfile,
    private val controller: NavHostController,
) {
    /**
     * profile.fio is read when this destination composes, not when the class is constructed, so it
     * reflects the profile at that moment.
     */
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        val fio = profile.fio
        OrganizationScreen(
            repository = repository,
            profileFio = fio,
            onBack = { controller.popBackStack() },
        )
    }
}
