package ru.calvelio.social.ui.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import ru.calvelio.social.AppContainer
import ru.calvelio.social.data.profile.LocalProfile
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.data.settings.ThemeMode

/**
 * Acts as the NavGraphBuilder lambda for a nav host, holding everything buildSocialGraph needs.
 * Each invoke forwards these values unchanged, together with the builder it is given.
 */
internal class SocialRootGraphLambda(
    private val repository: SocialRepository,
    private val workerId: String,
    private val navController: NavHostController,
    private val container: AppContainer,
    private val profile: LocalProfile,
    private val themeMode: ThemeMode,
    private val onThemeModeChange: (ThemeMode) -> Unit,
) : (NavGraphBuilder) -> Unit {
    override fun invoke(builder: NavGraphBuilder) {
        buildSocialGraph(
            repository = repository,
            workerId = workerId,
            navController = navController,
            container = container,
            profile = profile,
            themeMode = themeMode,
            onThemeModeChange = onThemeModeChange,
            builder = builder,
        )
    }
}
