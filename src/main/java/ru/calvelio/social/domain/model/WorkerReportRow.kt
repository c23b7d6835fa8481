package ru.calvelio.social.domain.model

import ru.calvelio.social.data.db.entity.RecipientEntity

/**
 * Строка отчёта по сотруднику для одного подопечного.
 */
data class WorkerReportRow(
    val recipient: RecipientEntity,
    val visits: Int,
    val socialQty: Int,
    val aboveQty: Int,
    val additionalQty: Int,
    val socialAmountCents: Long,
    val aboveAmountCents: Long,
    val additionalAmountCents: Long,
    val socialPayableCents: Long = 0L,
    val additionalPayableCents: Long = 0L,
    val accruedCents: Long,
    val payableCents: Long,
    /**
     * Разбивка количества по кодам услуг внутри каждой группы.
     * Пустые карты означают «нет расшифровки».
     */
    val socialByService: Map<String, Int> = emptyMap(),
    val aboveByService: Map<String, Int> = emptyMap(),
    val additionalByService: Map<String, Int> = emptyMap(),
    val substituteReason: String? = null,
)
