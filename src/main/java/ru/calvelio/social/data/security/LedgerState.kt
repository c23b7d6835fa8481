/*
 * Immutable ledger snapshot; the default instance is uninitialized, with zero counts and no lids
 * or periods.
 */
package ru.calvelio.social.data.security

data class LedgerState(
    val initialized: Boolean = false,
    val purchased: Int = 0,
    val spent: Int = 0,
    val maxSeenDate: String = "",
    val lids: List<LedgerLid> = emptyList(),
    val periods: List<LedgerPeriod> = emptyList()
) {
    /**
     * Clamped at zero: purchased 5 and spent 7 gives 0, not -2.
     */
    val balance: Int
        get() = (purchased - spent).coerceAtLeast(0)
}
