/*
 * Builds the app's navigation graph from one set of shared dependencies. When the nav host calls
 * SocialNavGraph with a NavGraphBuilder, it hands its stored values to buildSocialGraph, which
 * registers each string route and the route class that draws it. Route arguments are declared as
 * strings. Some destinations construct their route object inside the content lambda and invoke it
 * with the AnimatedContentScope and back stack entry. Others build the route object once, when the
 * graph is built, and register its content property directly. The route patterns here must match
 * the strings passed to navigate(), such as the addVisit route built by VisitServicesRoute.
 */
package ru.calvelio.social.ui.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import ru.calvelio.social.AppContainer
import ru.calvelio.social.data.profile.LocalProfile
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.data.settings.ThemeMode

/**
 * Acts as the NavGraphBuilder lambda for a nav host, holding everything buildSocialGraph needs.
 * Each invoke forwards these values unchanged, together with the builder it is given.
 */
internal class SocialNavGraph(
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

/** The app's navigation graph: each route pattern with its arguments, and the route class drawing it. */
internal fun buildSocialGraph(
    repository: SocialRepository,
    workerId: String,
    navController: NavHostController,
    container: AppContainer,
    profile: LocalProfile,
    themeMode: ThemeMode,
    onThemeModeChange: (ThemeMode) -> Unit,
    builder: NavGraphBuilder,
) {
    // Every composable call below is an extension call on this builder, so each one adds a
    // destination to the graph being built.
    with(builder) {

        // The route has no arguments. RecipientListRoute is constructed inside the content lambda,
        // so a fresh instance is made whenever this lambda runs. It is then invoked with the
        // AnimatedContentScope (this) and the back stack entry (it).
        composable("recipients") {
            RecipientListRoute(
                repository = repository,
                workerId = workerId,
                navController = navController,
            )(this, it)
        }

        // The route object is created once, while the graph is built, and its content lambda
        // serves every visit to this destination. The recipientId path segment reaches it through
        // the back stack entry as a string.
        composable(
            route = "recipient/{recipientId}",
            arguments = listOf(navArgument("recipientId") { type = NavType.StringType }),
            content = RecipientDetailRoute(
                repository = repository,
                workerId = workerId,
                controller = navController,
            ).content,
        )

        // The recipientId path segment is required and the date query is optional. For example,
        // "addVisit/42" opens with only the id, while "addVisit/42?date=" followed by an ISO date
        // also carries the day.
        composable(
            route = "addVisit/{recipientId}?date={date}",
            arguments = listOf(
                navArgument("recipientId") { type = NavType.StringType },
                navArgument("date") {
                    // The date is an optional query argument. When it is omitted from the route,
                    // the screen receives null.
                    type = NavType.StringType
                    // This must be true for the null default on the next line to be accepted. A
                    // non-nullable string argument with a null default is rejected when the
                    // argument is built.
                    nullable = true
                    defaultValue = null
                },
            ),
            content = AddVisitRoute(
                repository = repository,
                workerId = workerId,
                controller = navController,
            ).content,
        )

        // Both segments are required here. VisitServicesRoute parses date as a LocalDate and shows
        // nothing if parsing fails.
        composable(
            route = "visit/{recipientId}/{date}",
            arguments = listOf(
                navArgument("recipientId") { type = NavType.StringType },
                navArgument("date") { type = NavType.StringType },
            ),
            content = VisitServicesRoute(
                repository = repository,
                workerId = workerId,
                controller = navController,
            ).content,
        )

        // Like recipients, this route takes no arguments and builds a fresh route object inside
        // its content lambda.
        composable("recipientCreate") {
            RecipientEditNewRoute(
                repository = repository,
                workerId = workerId,
                navController = navController,
            )(this, it)
        }

        // RecipientEditRoute is given no id in its constructor, so recipientId reaches it only
        // through the back stack entry passed as it.
        composable(
            route = "recipientEdit/{recipientId}",
            arguments = listOf(navArgument("recipientId") { type = NavType.StringType }),
        ) {
            RecipientEditRoute(
                repository = repository,
                workerId = workerId,
                navController = navController,
            )(this, it)
        }

        // The three path segments are all read as strings. Turning start and end into dates is
        // left to ReportsRoute. This is the only destination here that receives both repository
        // and container.
        composable(
            route = "reports/{recipientId}/{start}/{end}",
            arguments = listOf(
                navArgument("recipientId") { type = NavType.StringType },
                navArgument("start") { type = NavType.StringType },
                navArgument("end") { type = NavType.StringType },
            ),
        ) {
            ReportsRoute(
                repository = repository,
                container = container,
                workerId = workerId,
                navController = navController,
            )(this, it)
        }

        // themeMode is the value captured when this graph was built. A changed mode reaches this
        // screen only through a graph built with the new value, while onThemeModeChange reports
        // the user's choice back out.
        composable("settings") {
            SettingsRoute(
                container = container,
                profile = profile,
                themeMode = themeMode,
                onThemeModeChange = onThemeModeChange,
                navController = navController,
            )(this, it)
        }

        // The constructor arguments are positional; this route gets the container and the nav
        // controller only.
        composable("purchase", content = PurchaseRoute(container, navController).content)

        // The organization screen shares the same profile object as settings, together with the
        // repository.
        composable("settings/org", content = OrganizationRoute(repository, profile, navController).content)
        // Both this route and the legal route get only the nav controller, so any data they show
        // comes from elsewhere.
        composable("settings/updates", content = AppUpdatesRoute(navController).content)
        composable("settings/legal", content = LegalRoute(navController).content)
    }
}
