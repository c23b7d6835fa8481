/*
 * Bundles an access decision with a credit count, a window flag, an optional period, a version and
 * an optional edit deadline.
 */
package ru.calvelio.social.data.repo

import ru.calvelio.social.data.db.entity.ReportPeriodEntity

data class AccessCheck(
    val allowed: Boolean,
    val credits: Int,
    val usesCredit: Boolean,
    val inWindow: Boolean,
    val period: ReportPeriodEntity?,
    val version: Int,
    val editUntil: String?
)
