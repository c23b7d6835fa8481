/*
 * Builds the recipient detail destination from the recipientId route argument and turns the
 * screen's callbacks into routes on the shared controller. Editing and visit creation are always
 * enabled here.
 */
package ru.calvelio.social.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import java.time.LocalDate
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.domain.model.ReportPeriod
import ru.calvelio.social.ui.screens.RecipientDetailScreen

internal class RecipientDetailRoute(
    private val repository: SocialRepository,
    private val workerId: String,
    private val controller: NavHostController,
) {
    /**
     * Without a recipientId argument nothing is composed.
     */
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = content@{ entry ->
        val recipientId = entry.arguments?.getString("recipientId") ?: return@content
        // Dates are put into routes through LocalDate.toString, which gives ISO form, so the
        // addVisit query date is one that AddVisitRoute's LocalDate.parse accepts. The reports
        // route carries the period's start and end as two separate path segments.
        RecipientDetailScreen(
            repository = repository,
            workerId = workerId,
            recipientId = recipientId,
            canEdit = true,
            canCreateVisit = true,
            onBack = { controller.popBackStack() },
            onAddVisit = { date: LocalDate -> controller.navigate("addVisit/$recipientId?date=$date") },
            onServices = { date: LocalDate -> controller.navigate("visit/$recipientId/$date") },
            onReport = { period: ReportPeriod ->
                controller.navigate("reports/$recipientId/${period.start}/${period.end}")
            },
        )
    }
}
