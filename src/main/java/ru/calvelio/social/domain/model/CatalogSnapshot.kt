/*
 * Holds services, prices and norms loaded ahead of time, with prices and norms grouped into lists
 * keyed by service id.
 */
package ru.calvelio.social.domain.model

import ru.calvelio.social.data.db.entity.NormEntity
import ru.calvelio.social.data.db.entity.PriceEntity
import ru.calvelio.social.data.db.entity.ServiceEntity

/** Предзагруженный каталог услуг, цен и норм. */
data class CatalogSnapshot(
    val services: Map<String, ServiceEntity>,
    val pricesByService: Map<String, List<PriceEntity>>,
    val normsByService: Map<String, List<NormEntity>>,
) {
    /**
     * Returns null when the id is not a key in services.
     */
    fun service(id: String): ServiceEntity? = services[id]
}
