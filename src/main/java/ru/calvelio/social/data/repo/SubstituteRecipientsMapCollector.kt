/*
 * Forwards each emitted list downstream as a set, so duplicate strings collapse to one entry.
 */
package ru.calvelio.social.data.repo

import kotlinx.coroutines.flow.FlowCollector

class SubstituteRecipientsMapCollector(
	private val collector: FlowCollector<Set<String>>
) : FlowCollector<List<String>>
{
	override suspend fun emit(value: List<String>)
	= collector.emit(value.toSet())
}
