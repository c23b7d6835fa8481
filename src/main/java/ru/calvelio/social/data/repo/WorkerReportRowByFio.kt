/*
 * Orders WorkerReportRow ascending by recipient fio; rows with equal fio compare as 0.
 */
package ru.calvelio.social.data.repo

import ru.calvelio.social.domain.model.WorkerReportRow

class WorkerReportRowByFio : Comparator<WorkerReportRow>
{
	override fun compare(a: WorkerReportRow, b: WorkerReportRow): Int
	= compareValues(a.recipient.fio, b.recipient.fio)
}
