package ru.calvelio.social.domain.calc

/**
 * Попадает ли получатель в отчёт периода: только активный и не удалённый.
 */
object ReportRecipientRules {
    /**
     * Any deletedAt value excludes the recipient, as does being inactive.
     */
    fun includeInReport(active: Boolean, deletedAt: Long?): Boolean = active && deletedAt == null
}
