/*
 * Binds a fixed date to onOpenVisit so it can serve as a no-argument handler.
 */
package ru.calvelio.social.ui.screens

import java.time.LocalDate

internal class OpenVisitAction(
    private val onOpenVisit: (LocalDate) -> Unit,
    private val date: LocalDate
) : () -> Unit {
    override fun invoke() { onOpenVisit(date) }
}
