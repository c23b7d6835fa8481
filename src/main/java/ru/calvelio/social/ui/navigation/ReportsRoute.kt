/*
 * Shows the reports screen for one recipient or for none, over a period read from the navigation
 * arguments, and hands it the reports object held by AppContainer. Back pops the stack, and the
 * paywall callback navigates to purchase.
 */
package ru.calvelio.social.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.calvelio.social.AppContainer
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.domain.model.ReportPeriod
import ru.calvelio.social.ui.screens.ReportsScreen

internal class ReportsRoute(
    private val repository: SocialRepository,
    private val container: AppContainer,
    private val workerId: String,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Any missing argument among recipientId, start and end stops composition early and leaves
        // the destination empty.
        val recipientArg = entry.arguments?.getString("recipientId") ?: return
        val start = entry.arguments?.getString("start") ?: return
        val end = entry.arguments?.getString("end") ?: return
        // Any exception from ReportPeriod.parse is caught and treated like a missing argument, so
        // a malformed start or end shows nothing instead of crashing.
        val period = runCatching { ReportPeriod.parse(start, end) }.getOrNull() ?: return
        ReportsScreen(
            repository = repository,
            reports = container.reports,
            workerId = workerId,
            // "-" — отчёт без конкретного получателя
            recipientId = recipientArg.takeIf { it != "-" },
            initialPeriod = period,
            onBack = { navController.popBackStack() },
            onPaywall = { navController.navigate("purchase") },
        )
    }
}
