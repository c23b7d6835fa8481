package ru.calvelio.social.data.repo

import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import ru.calvelio.social.data.db.AppDatabase
import ru.calvelio.social.data.db.dao.ReportAccessDao
import ru.calvelio.social.data.db.entity.ReportCreditEntity
import ru.calvelio.social.data.db.entity.ReportPeriodEntity
import ru.calvelio.social.domain.calc.ReportAccessRules
import ru.calvelio.social.domain.model.ReportPeriod

/**
 * Слой доступа к отчётам: выборки, кредиты, окно редактирования.
 *
 * Правила доступа/версий/окна/стоимости — в [ru.calvelio.social.domain.calc.ReportAccessRules].
 * Доменный [ReportPeriod] преобразуется в строковый ключ на границе
 * датаслоя через [ReportPeriod.key]; в БД границы хранятся как ISO-строки.
 */
class ReportAccessRepository(private val database: AppDatabase) {

    private val dao: ReportAccessDao = database.reportAccessDao()

    /**
     * A missing credit row counts as a zero balance.
     */
    fun observeCredits(): Flow<Int> = dao.observeCredits().map { it ?: 0 }

    suspend fun credits(): Int = dao.credits() ?: 0

    suspend fun addCredits(count: Int = 1) {
        // A negative count can lower the balance but never below zero: balance 2 with count -5
        // gives 0.
        val next = (credits() + count).coerceAtLeast(0)
        dao.saveCredit(ReportCreditEntity(credits = next, updatedAt = System.currentTimeMillis()))
    }

    /** Сброс: удаляет кредиты и сохранённые выборки. */
    suspend fun reset() {
        dao.clearCredits()
        dao.clearPeriods()
    }

    // ── Выборки ─────────────────────────────────────────────────────────────

    suspend fun periodOf(period: ReportPeriod): ReportPeriodEntity? = dao.period(period.key)
    suspend fun periodOf(month: YearMonth): ReportPeriodEntity? = periodOf(ReportPeriod.month(month))

    /** Все сохранённые выборки. */
    suspend fun periods(): List<ReportPeriodEntity> = dao.periods()

    /**
     * Состояние доступа к периоду — без побочных эффектов.
     *
     * [AccessCheck.allowed] разрешает генерацию либо в окне редактирования (бесплатную),
     * либо при наличии кредитов.
     */
    suspend fun check(period: ReportPeriod, today: LocalDate = LocalDate.now()): AccessCheck {
        val existing = dao.period(period.key)
        val credits = credits()
        val hasPeriod = existing != null
        // Without a saved period there is no window; editUntil must be an ISO date or parsing
        // throws.
        val editAllowed = existing != null &&
            ReportAccessRules.inWindow(LocalDate.parse(existing.editUntil), today)

        // Бесплатно в окне; при наличии кредитов допустимо в любое время.
        val canGenerate = editAllowed || credits > 0
        return AccessCheck(
            allowed = canGenerate,
            credits = credits,
            usesCredit = ReportAccessRules.usesCredit(hasPeriod, editAllowed),
            inWindow = editAllowed,
            period = existing,
            version = ReportAccessRules.nextVersion(existing?.version),
            editUntil = existing?.editUntil,
        )
    }

    suspend fun check(month: YearMonth, today: LocalDate = LocalDate.now()): AccessCheck =
        check(ReportPeriod.month(month), today)

    /**
     * Фиксирует генерацию периода (первую или повторную). Списывает 1 кредит, если этого требует
     * [ReportAccessRules.usesCredit]. Возвращает фактическую версию отчёта.
     *
     * @throws IllegalStateException если генерация платная, а кредитов нет
     */
    suspend fun consume(
        period: ReportPeriod,
        version: Int? = null,
        today: LocalDate = LocalDate.now(),
    ): Int {
        val existing = dao.period(period.key)
        val now = System.currentTimeMillis()
        val editAllowed = existing != null &&
            ReportAccessRules.inWindow(LocalDate.parse(existing.editUntil), today)
        val hasPeriod = existing != null

        if (ReportAccessRules.usesCredit(hasPeriod, editAllowed)) {
            // Throws IllegalStateException when the balance is 0, before anything is saved, so a
            // paid generation with no credits leaves both credits and the period untouched.
            val balance = credits().also { check(it > 0) { "Нет доступных отчётов: нужен 1 кредит" } }
            dao.saveCredit(ReportCreditEntity(credits = balance - 1, updatedAt = now))
        }

        // The edit window is recalculated from the period end and today on every generation, not
        // kept from the first one.
        val editUntil = ReportAccessRules.editUntil(period.end, today)
        // An explicit version wins over the computed next one; the month overload always passes
        // null.
        val newVersion = version ?: ReportAccessRules.nextVersion(existing?.version)
        dao.savePeriod(
            ReportPeriodEntity(
                periodKey = period.key,
                startDate = period.start.toString(),
                endDate = period.end.toString(),
                firstGeneratedAt = existing?.firstGeneratedAt ?: now,
                lastGeneratedAt = today.toString(),
                editUntil = editUntil.toString(),
                version = newVersion,
                status = "ACTIVE",
                source = existing?.source ?: "CREDIT",
            ),
        )
        return newVersion
    }

    suspend fun consume(month: YearMonth, today: LocalDate = LocalDate.now()): Int =
        consume(ReportPeriod.month(month), null, today)

    companion object {
        /** Длительность окна редактирования в днях. */
        const val EDIT_DAYS: Long = 10
    }
}
