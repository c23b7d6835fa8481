/*
 * Applies the same ascending recipient-fio ordering to WorkerReportRow through compareValues.
 */
package ru.calvelio.social.data.repo

import ru.calvelio.social.domain.model.WorkerReportRow

class WorkerReportRowByFio2 : Comparator<WorkerReportRow>
{
	override fun compare(a: WorkerReportRow, b: WorkerReportRow): Int
	= compareValues(a.recipient.fio, b.recipient.fio)
}
