package ru.calvelio.social.data.repo

import java.time.LocalDate
import java.util.UUID
import ru.calvelio.social.data.db.dao.ServiceDao
import ru.calvelio.social.data.db.dao.ServiceEntryDao
import ru.calvelio.social.data.db.dao.VisitDao
import ru.calvelio.social.data.db.entity.ServiceEntryEntity
import ru.calvelio.social.data.db.entity.VisitEntity
import ru.calvelio.social.domain.model.CatalogSnapshot
import ru.calvelio.social.domain.model.NormPeriod
import ru.calvelio.social.domain.model.PriceBlock
import ru.calvelio.social.domain.model.ServiceBlock
import ru.calvelio.social.domain.model.ServiceUnit

class SocialRepository(
    private val serviceDao: ServiceDao,
    private val visitDao: VisitDao,
    private val entryDao: ServiceEntryDao,
) {
    suspend fun getCatalog(): CatalogSnapshot {
        // Services are keyed by id; with duplicate ids the last one wins.
        val services = serviceDao.getAllServices().associateBy { it.id }
        val prices = serviceDao.getAllPrices().groupBy { it.serviceId }
        val norms = serviceDao.getAllNorms().groupBy { it.serviceId }
        return CatalogSnapshot(services, prices, norms)
    }

    // ---------- добавление услуги ----------

    suspend fun addServiceEntry(
        recipientId: String,
        workerId: String,
        date: LocalDate,
        serviceId: String,
        quantity: Int,
    ): ServiceEntryEntity {
        // Zero or negative quantity throws before anything is written.
        require(quantity > 0) { "Количество должно быть больше нуля" }
        val catalog = getCatalog()
        val service = checkNotNull(catalog.service(serviceId)) { "Услуга не найдена: $serviceId" }
        val dateStr = date.toString()
        val prices = catalog.pricesByService[serviceId].orEmpty()
        // Null or unrecognized block and unit strings fall back to SOCIAL and COUNT instead of
        // failing.
        val block = service.block?.let { runCatching { ServiceBlock.valueOf(it) }.getOrNull() } ?: ServiceBlock.SOCIAL
        val unit = service.unit?.let { runCatching { ServiceUnit.valueOf(it) }.getOrNull() } ?: ServiceUnit.COUNT

        // Цены фиксируются на момент оформления (снапшот)
        val priceSocial = priceFor(prices, PriceBlock.SOCIAL, date)
        val priceAboveNorm = priceFor(prices, PriceBlock.ABOVE_NORM, date)
        // The above-norm snapshot falls back to the social price when no positive above-norm price
        // applies: above-norm 0 and social 150 store 150.
        val effectiveSocialPrice = if (priceAboveNorm > 0) priceAboveNorm else priceSocial
        val priceAdditional = priceFor(prices, PriceBlock.ADDITIONAL, date)

        val norms = catalog.normsByService[serviceId].orEmpty()
        val norm = normFor(norms, date)
        // Without a matching norm, the period defaults to MONTH and the quantity to 0.
        val normPeriod = norm?.periodType?.let { runCatching { NormPeriod.valueOf(it) }.getOrNull() }
            ?: NormPeriod.MONTH
        val normQty = norm?.qty ?: 0

        val now = System.currentTimeMillis()
        // One visit per recipient, worker and date is reused; a new one is inserted before the
        // entry that references its id.
        val visit = visitDao.findVisit(recipientId, workerId, dateStr) ?: VisitEntity(
            id = UUID.randomUUID().toString(),
            recipientId = recipientId,
            workerId = workerId,
            visitDate = dateStr,
            createdAt = now,
            updatedAt = now,
        ).also { visitDao.insert(it) }

        // Norm period and quantity are stored only for SOCIAL-block services; other blocks get
        // null.
        val entry = ServiceEntryEntity(
            id = UUID.randomUUID().toString(),
            visitId = visit.id,
            recipientId = recipientId,
            workerId = workerId,
            serviceId = serviceId,
            serviceDate = dateStr,
            qty = quantity,
            unit = unit.name,
            unitPriceSnapshot = priceSocial,
            unitPriceAboveNormSnapshot = effectiveSocialPrice,
            unitPriceAdditionalSnapshot = priceAdditional,
            normPeriodTypeSnapshot = if (block == ServiceBlock.SOCIAL) normPeriod.name else null,
            normQtySnapshot = if (block == ServiceBlock.SOCIAL) normQty else null,
            createdAt = now,
            updatedAt = now,
        )
        entryDao.insert(entry)
        logAction("entry_add", "entry", entry.id, "$recipientId|${service.name}|$quantity")
        return entry
    }
}
