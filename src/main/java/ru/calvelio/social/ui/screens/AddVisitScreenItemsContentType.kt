package ru.calvelio.social.ui.screens

import ru.calvelio.social.data.db.entity.ServiceEntity

/**
 * Значение `contentType` для [androidx.compose.foundation.lazy.LazyListScope.items]:
 * тип содержимого элемента списка по его индексу.
 */
internal class AddVisitScreenItemsContentType(
    private val contentType: (ServiceEntity?) -> Any?,
    private val items: List<ServiceEntity>,
) : (Int) -> Any? {
    /**
     * index must be below items.size, else items[index] throws; contentType never receives null
     * here.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
