/*
 * Builds the composable content for the add-visit destination. It reads the recipient id and an
 * optional date from the back stack entry's arguments and passes them to AddVisitScreen, along
 * with the repository and worker id given at construction. Back pops the controller's stack.
 */
package ru.calvelio.social.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import java.time.LocalDate
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.ui.screens.AddVisitScreen

internal class AddVisitRoute(
    private val repository: SocialRepository,
    private val workerId: String,
    private val controller: NavHostController,
) {
    /**
     * Without a recipientId argument the lambda returns early and nothing is composed.
     */
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = content@{ entry ->
        val recipientId = entry.arguments?.getString("recipientId") ?: return@content
        // A blank or unparseable date is treated as absent
        val initialDate = entry.arguments?.getString("date")
            ?.takeIf(String::isNotBlank)
            ?.let { raw -> runCatching { LocalDate.parse(raw) }.getOrNull() }
        // The date is null when the argument is missing, blank or not in the ISO yyyy-MM-dd form
        // that LocalDate.parse expects.
        AddVisitScreen(
            repository = repository,
            workerId = workerId,
            recipientId = recipientId,
            date = initialDate,
            onBack = { controller.popBackStack() },
        )
    }
}
