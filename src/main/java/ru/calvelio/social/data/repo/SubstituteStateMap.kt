/*
 * Wraps a nullable assignment flow so that each collect runs the source once and emits one
 * (isSubstitute, reason) pair per element.
 */
package ru.calvelio.social.data.repo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import ru.calvelio.social.data.db.entity.AssignmentEntity

class SubstituteStateMap(private val flow: Flow<AssignmentEntity?>) : Flow<Pair<Boolean, String?>>
{
	override suspend fun collect(collector: FlowCollector<Pair<Boolean, String?>>)
	= flow.collect(SubstituteStateMapCollector(collector))
}
