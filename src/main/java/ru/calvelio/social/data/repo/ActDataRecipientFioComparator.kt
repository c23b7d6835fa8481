/*
 * Orders ActData ascending by its recipient's fio using compareValues.
 */
package ru.calvelio.social.data.repo

import ru.calvelio.social.domain.model.ActData

class ActDataRecipientFioComparator : Comparator<ActData>
{
	override fun compare(o1: ActData, o2: ActData): Int
	= compareValues(o1.recipient.fio, o2.recipient.fio)
}
