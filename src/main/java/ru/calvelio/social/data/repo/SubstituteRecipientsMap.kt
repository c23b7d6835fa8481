/*
 * Wraps a list flow so that each collect runs the source once and emits every list as a Set
 * through SubstituteRecipientsMapCollector.
 */
package ru.calvelio.social.data.repo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SubstituteRecipientsMap(private val flow: Flow<List<String>>) : Flow<Set<String>>
{
	override suspend fun collect(collector: FlowCollector<Set<String>>)
	= flow.collect(SubstituteRecipientsMapCollector(collector))
}
