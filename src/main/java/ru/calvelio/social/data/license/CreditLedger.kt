/*
 * Keeps report credits, license activations and report periods in two stores: a device ledger read
 * and written through DeviceLedger, and Room tables reached through AppDatabase DAOs. Every public
 * operation runs under one Mutex and builds the next LedgerState from the current one. It writes
 * that state to the device ledger first, then mirrors it into the database, and writes the earlier
 * state back if the database step throws. The device ledger is treated as the reference:
 * initialize seeds it from the database once, then restores missing database rows and the stored
 * balance from it.
 */
package ru.calvelio.social.data.license

import android.content.Context
import androidx.room.withTransaction
import java.time.LocalDate
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.calvelio.social.data.db.AppDatabase
import ru.calvelio.social.data.db.entity.LicenseActivationEntity
import ru.calvelio.social.data.db.entity.ReportCreditEntity
import ru.calvelio.social.data.db.entity.ReportPeriodEntity
import ru.calvelio.social.data.security.DeviceLedger
import ru.calvelio.social.data.security.LedgerLid
import ru.calvelio.social.data.security.LedgerState

class CreditLedger(
    private val context: Context,
    private val database: AppDatabase
) {
    private val dao = database.reportAccessDao()
    private val licenseDao = database.licenseDao()

    /**
     * Serialises all public calls; the private helpers do not lock, and since Mutex is not
     * reentrant a public method must never call another public method.
     */
    private val mutex = Mutex()

    /**
     * Seeds the ledger on first run, then pushes its periods, licenses and balance into the
     * database.
     */
    suspend fun initialize() = mutex.withLock {
        val s = stateOrInit()
        reconcile(s)
    }

    suspend fun balance(): Int = mutex.withLock { DeviceLedger.read(context).balance }

    suspend fun today(now: LocalDate = LocalDate.now()): LocalDate = mutex.withLock {
        val current = DeviceLedger.read(context)
        // A blank or unparseable stored date becomes null, so the clamp then has no previous date
        // to compare against.
        val maxSeen = current.maxSeenDate.takeIf { it.isNotBlank() }?.let {
            runCatching { LocalDate.parse(it) }.getOrNull()
        }
        val result = LedgerRules.clampToday(now, maxSeen)
        // The stored date is only ever moved forward, so a later call made with an earlier clock
        // still sees the highest date returned so far.
        if (maxSeen == null || result.isAfter(maxSeen)) {
            DeviceLedger.write(context, current.copy(maxSeenDate = result.toString()))
        }
        result
    }

    suspend fun purchase(lid: String, code: String, qty: Int, deviceHash: String) = mutex.withLock {
        val local = stateOrInit()
        val now = System.currentTimeMillis()
        // Any earlier entry with the same lid is dropped before the new one is appended, so each
        // lid keeps one entry even if it is purchased twice; purchased still grows by qty each
        // time.
        val next = local.copy(
            purchased = local.purchased + qty,
            lids = local.lids.filterNot { it.lid == lid } + LedgerLid(lid, code, qty, now)
        )
        DeviceLedger.write(context, next)
        try {
            database.withTransaction {
                licenseDao.insert(
                    LicenseActivationEntity(
                        lid = lid,
                        code = code,
                        qty = qty,
                        deviceHash = deviceHash,
                        activatedAt = now
                    )
                )
                dao.saveCredit(
                    ReportCreditEntity(
                        balance = next.balance,
                        updatedAt = now
                    )
                )
            }
        } catch (t: Throwable) {
            // Roll the device ledger back if the database write fails.
            DeviceLedger.write(context, local)
            // The exception is rethrown after the rollback, so callers still see the failure.
            throw t
        }
    }

    suspend fun consume(period: ReportPeriodEntity, usesCredit: Boolean) = mutex.withLock {
        val local = stateOrInit()
        val now = System.currentTimeMillis()
        // A period saved without a credit still updates the period list but leaves spent
        // unchanged.
        val spent = if (usesCredit) local.spent + 1 else local.spent
        val next = local.copy(
            spent = spent,
            periods = local.periods.filterNot { it.key == period.periodKey } + period.toLedger()
        )
        DeviceLedger.write(context, next)
        try {
            database.withTransaction {
                dao.savePeriod(period)
                if (usesCredit) {
                    dao.saveCredit(
                        ReportCreditEntity(
                            balance = next.balance,
                            updatedAt = now
                        )
                    )
                }
            }
        } catch (t: Throwable) {
            DeviceLedger.write(context, local)
            throw t
        }
    }

    /**
     * Negative qty is coerced to zero. This method has no transaction or rollback, so a failing
     * saveCredit leaves the device ledger already updated.
     */
    suspend fun addStandaloneCredits(qty: Int) = mutex.withLock {
        val local = stateOrInit()
        val next = local.copy(purchased = local.purchased + qty.coerceAtLeast(0))
        DeviceLedger.write(context, next)
        dao.saveCredit(
            ReportCreditEntity(
                balance = next.balance,
                updatedAt = System.currentTimeMillis()
            )
        )
    }

    suspend fun reset() = mutex.withLock {
        val local = stateOrInit()
        // Only purchased, spent, lids and periods are cleared; other fields such as initialized
        // and maxSeenDate are kept, so stateOrInit will not reseed from the database.
        val next = local.copy(purchased = 0, spent = 0, lids = emptyList(), periods = emptyList())
        DeviceLedger.write(context, next)
        try {
            database.withTransaction {
                dao.clearCredits()
                dao.clearPeriods()
            }
        } catch (t: Throwable) {
            DeviceLedger.write(context, local)
            throw t
        }
    }

    // On first use, seeds the device ledger from what the database already holds.
    private suspend fun stateOrInit(): LedgerState {
        val existing = DeviceLedger.read(context)
        if (existing.initialized) return existing

        // With no stored credit row this starts from zero, and a negative stored balance is
        // clamped to zero; spent starts at zero, so the seeded purchased count is the whole stored
        // balance.
        val purchased = (dao.credits() ?: 0).coerceAtLeast(0)
        val lids = licenseDao.all().map {
            LedgerLid(it.lid, it.code, it.qty, it.activatedAt)
        }
        val periods = dao.periods().map { it.toLedger() }
        val migrated = existing.copy(
            initialized = true,
            purchased = purchased,
            spent = 0,
            lids = lids,
            periods = periods
        )
        DeviceLedger.write(context, migrated)
        return migrated
    }

    // Restores database rows that the device ledger knows about but the database lacks.
    private suspend fun reconcile(state: LedgerState) {
        val periodKeys = dao.periods().map { it.periodKey }.toSet()
        LedgerRules.missingPeriods(state.periods, periodKeys).forEach {
            dao.savePeriod(it.toEntity())
        }

        val existingLid = licenseDao.lids().toSet()
        LedgerRules.missingLids(state.lids, existingLid).forEach {
            licenseDao.insert(
                LicenseActivationEntity(
                    lid = it.lid,
                    code = it.code,
                    qty = it.qty,
                    deviceHash = "",
                    activatedAt = it.activatedAt
                )
            )
        }

        val canonical = state.balance
        // The credit row is rewritten only when it differs from the ledger balance, with a missing
        // row treated as zero.
        if ((dao.credits() ?: 0) == canonical) return
        dao.saveCredit(
            ReportCreditEntity(
                balance = canonical,
                updatedAt = System.currentTimeMillis()
            )
        )
    }
}
