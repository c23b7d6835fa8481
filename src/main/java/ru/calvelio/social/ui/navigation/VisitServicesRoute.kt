/*
 * Draws one visit day for a recipient. The route reads recipientId and date from the back stack
 * entry, parses the date, and renders VisitServicesScreen with the repository and worker id.
 * Adding a service navigates to the addVisit route with this date as its query, and back pops the
 * stack.
 */
package ru.calvelio.social.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import java.time.LocalDate
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.ui.screens.VisitServicesScreen

internal class VisitServicesRoute(
    private val repository: SocialRepository,
    private val workerId: String,
    private val controller: NavHostController,
) {
    /**
     * Both arguments are required. A missing recipientId or a date that LocalDate.parse rejects
     * leaves this destination empty.
     */
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = content@{ entry ->
        val recipientId = entry.arguments?.getString("recipientId") ?: return@content
        // Nothing is shown without a valid date
        val date = entry.arguments?.getString("date")
            ?.let { raw -> runCatching { LocalDate.parse(raw) }.getOrNull() } ?: return@content
        // LocalDate prints as ISO text, which is the same form LocalDate.parse accepts. The date
        // handed to addVisit therefore round-trips: recipient 42 yields addVisit/42?date= followed
        // by the same ISO text that was parsed above.
        VisitServicesScreen(
            repository = repository,
            workerId = workerId,
            recipientId = recipientId,
            date = date,
            onAddService = { controller.navigate("addVisit/$recipientId?date=$date") },
            onBack = { controller.popBackStack() },
        )
    }
}
