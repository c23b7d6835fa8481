/*
 * Turns each assignment entity into an (isSubstitute, reason) pair for the wrapped collector.
 */
package ru.calvelio.social.data.repo

import kotlinx.coroutines.flow.FlowCollector
import ru.calvelio.social.data.db.entity.AssignmentEntity

class SubstituteStateMapCollector(
	private val collector: FlowCollector<Pair<Boolean, String?>>
) : FlowCollector<AssignmentEntity?>
{
	override suspend fun emit(value: AssignmentEntity?)
	{
		// A null entity or any type other than SUBSTITUTE gives false.
		val isSub = value?.type == "SUBSTITUTE"
		val reason = if (!isSub || value == null)
		// The reason is trimmed, and a blank result or "manual" becomes null, so " manual " gives
		// null.
		null else value.reason?.trim()?.takeIf { it.isNotEmpty() && it != "manual" }
		collector.emit(isSub to reason)
	}
}
