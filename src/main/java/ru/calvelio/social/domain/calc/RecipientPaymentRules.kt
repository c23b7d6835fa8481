package ru.calvelio.social.domain.calc

import kotlin.math.roundToLong
import ru.calvelio.social.domain.model.RecipientType

/**
 * Правило получателя по доходу.
 * Лимит = PM × 1,5. Если доход выше — социальные услуги к оплате не более половины превышения.
 */
object RecipientPaymentRules {

    /**
     * Ties round up: pm 1_000_001 gives 1_500_001.5 and then 1_500_002.
     */
    fun incomeLimitCents(pmCents: Long): Long = (pmCents * 1.5).roundToLong()

    fun socialCapCents(incomeCents: Long, pmCents: Long): Long {
        val overLimit = incomeCents - incomeLimitCents(pmCents)
        // Income at or below the limit gives 0, so the recipient is FREE. Example: limit 1_500_000
        // and income 1_500_003 give a cap of 2.
        return if (overLimit > 0L) (overLimit / 2.0).roundToLong() else 0L
    }

    fun recipientType(incomeCents: Long, pmCents: Long): RecipientType =
        if (socialCapCents(incomeCents, pmCents) > 0L) RecipientType.PAID else RecipientType.FREE

    /** ПМ из настроек имеет приоритет над ПМ получателя; непозитивные значения пропускаются */
    fun resolvePmCents(settingsPmCents: Long?, recipientPmCents: Long?): Long =
        settingsPmCents?.takeIf { it > 0L }
            ?: recipientPmCents?.takeIf { it > 0L }
            // значение по умолчанию
            ?: 1_482_100L

    /** Социальная часть к оплате, ограниченная лимитом */
    fun socialPayableCents(socialAmountCents: Long, capCents: Long): Long = minOf(socialAmountCents, capCents)
}
