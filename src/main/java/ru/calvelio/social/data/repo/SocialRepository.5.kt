package ru.calvelio.social.data.repo

import java.time.LocalDate
import java.time.YearMonth
import java.util.UUID
import ru.calvelio.social.data.db.dao.RecipientDao
import ru.calvelio.social.data.db.dao.ServiceEntryDao
import ru.calvelio.social.data.db.dao.SettingsDao
import ru.calvelio.social.data.db.dao.VisitDao
import ru.calvelio.social.domain.calc.PricingEngine
import ru.calvelio.social.domain.model.CatalogSnapshot
import ru.calvelio.social.domain.model.EntryCalcInput
import ru.calvelio.social.domain.model.NormPeriod
import ru.calvelio.social.domain.model.PreviewResult
import ru.calvelio.social.domain.model.PriceBlock
import ru.calvelio.social.domain.model.PricingResult
import ru.calvelio.social.domain.model.RecipientMonthSummary
import ru.calvelio.social.domain.model.ServiceBlock
import ru.calvelio.social.domain.model.ServiceUnit

class SocialRepository(
    private val recipientDao: RecipientDao,
    private val settingsDao: SettingsDao,
    private val visitDao: VisitDao,
    private val entryDao: ServiceEntryDao
) {
    /**
     * Превью записи услуги ДО сохранения.
     * Проверяет «что будет», не сохранив ничего в базу.
     */
    suspend fun previewEntry(
        recipientId: String,
        workerId: String,
        date: LocalDate,
        serviceId: String,
        quantity: Int
    ): PreviewResult {
        // A zero or negative quantity throws IllegalArgumentException before any database read.
        require(quantity > 0) { "Количество должно быть больше нуля" }

        val recipient = recipientDao.getById(recipientId)
            ?: throw IllegalStateException("Получатель не найден")
        val catalog = getCatalog()
        val settings = settingsDao.get()

        val existingEntries = entryDao.getForRecipient(recipientId)

        val service = catalog.service(serviceId)
            ?: throw IllegalStateException("Услуга не найдена")

        val prices = catalog.pricesByService[serviceId] ?: emptyList()

        // A missing or unrecognised block string falls back to SOCIAL instead of throwing. Unit
        // and norm period below fall back to COUNT and MONTH the same way.
        val serviceBlock = service.block?.let { b -> runCatching { ServiceBlock.valueOf(b) }.getOrNull() }
            ?: ServiceBlock.SOCIAL

        val serviceUnit = service.unit?.let { u -> runCatching { ServiceUnit.valueOf(u) }.getOrNull() }
            ?: ServiceUnit.COUNT

        val socialPrice = priceFor(prices, PriceBlock.SOCIAL, date)
        val rawAbovePrice = priceFor(prices, PriceBlock.ABOVE_NORM, date)
        // Если цена сверхнорматива не задана (не больше 0) — берём социальную цену
        val abovePrice = if (rawAbovePrice > 0L) rawAbovePrice else socialPrice
        val additionalPrice = priceFor(prices, PriceBlock.ADDITIONAL, date)

        val norm = normFor(catalog.normsByService[serviceId] ?: emptyList(), date)
        val normPeriodType = norm?.periodType?.let { np -> runCatching { NormPeriod.valueOf(np) }.getOrNull() }
            ?: NormPeriod.MONTH
        // With no norm for the date, the norm quantity is 0.
        val normQty = norm?.qty ?: 0

        // A random id is used only to find the preview's row in the engine result. Nothing is
        // written to the database.
        val previewEntryId = UUID.randomUUID().toString()
        // Norm period and quantity are passed only for SOCIAL services. Other blocks get null.
        val previewInput = EntryCalcInput(
            entryId = previewEntryId,
            workerId = workerId,
            serviceId = serviceId,
            serviceName = service.name,
            serviceSortOrder = service.sortOrder,
            block = serviceBlock,
            unit = serviceUnit,
            serviceCategory = service.category,
            serviceDate = date,
            quantity = quantity,
            socialPricePerUnit = socialPrice,
            abovePricePerUnit = abovePrice,
            additionalPricePerUnit = additionalPrice,
            normPeriodType = if (serviceBlock == ServiceBlock.SOCIAL) normPeriodType else null,
            normQty = if (serviceBlock == ServiceBlock.SOCIAL) normQty else null,
            entryCreatedAtTimestamp = System.currentTimeMillis()
        )

        // The preview is priced together with all saved entries, so the norm they have already
        // used up is counted before the preview's quantity is split.
        val allInputs = (buildInputs(existingEntries, catalog) + previewInput)
        val result = PricingEngine.calculate(allInputs, recipientType(recipient, settings))

        // Throws if the engine returns no row for the preview id.
        val previewCalc = result.entries.firstOrNull { entry -> entry.input.entryId == previewEntryId }
            ?: throw IllegalStateException("Не удалось рассчитать услугу")

        return PreviewResult(
            entryCalc = previewCalc,
            hasExcessOverNorm = previewCalc.aboveQty > 0
        )
    }

    suspend fun getPricingForRecipient(recipientId: String): PricingResult {
        val recipient = recipientDao.getById(recipientId)
            ?: throw IllegalStateException("Получатель не найден")
        val catalog = getCatalog()
        val entries = buildInputs(entryDao.getForRecipient(recipientId), catalog)
        val settings = settingsDao.get()
        return PricingEngine.calculate(
            entries = entries,
            recipientType = recipientType(recipient, settings)
        )
    }

    suspend fun getMonthSummary(recipientId: String, month: YearMonth): RecipientMonthSummary {
        val recipient = recipientDao.getById(recipientId)
            ?: throw IllegalStateException("Получатель не найден")

        val pricing = getPricingForRecipient(recipientId)
        // The visit query gets a "YYYY-MM-%" pattern built from the month's string form. Only the
        // number of matches is kept.
        val visitCount = visitDao.getForRecipientMonth(recipientId, month.toString() + "-%").size

        return RecipientMonthSummary(
            recipient = recipient,
            pricing = pricing,
            visitCount = visitCount
        )
    }
}
