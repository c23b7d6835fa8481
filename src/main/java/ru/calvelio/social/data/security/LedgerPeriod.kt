/*
 * Immutable record of one ledger period, defaulting to version 1, ACTIVE status and CREDIT source.
 */
package ru.calvelio.social.data.security

data class LedgerPeriod(
    val key: String,
    val startDate: String,
    val endDate: String,
    val firstGeneratedAt: Long,
    val lastGeneratedAt: String,
    val editUntil: String,
    val version: Int = 1,
    val status: String = "ACTIVE",
    val source: String = "CREDIT"
)
