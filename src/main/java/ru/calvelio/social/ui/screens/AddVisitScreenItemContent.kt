/*
 * Renders one lazy list cell as a ServicePickerCard for the service at the given index. It reads
 * the catalog and date from shared Compose state and writes the tapped service back into
 * selectedServiceState.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import java.time.LocalDate

import ru.calvelio.social.data.db.entity.ServiceEntity
import ru.calvelio.social.domain.model.CatalogSnapshot

/**
 * Тело ячейки списка: карточка выбора услуги для элемента с данным индексом.
 */
internal class AddVisitScreenItemContent(
    private val items: List<ServiceEntity>,
    private val catalogState: MutableState<CatalogSnapshot?>,
    private val selectedDateState: MutableState<LocalDate>,
    private val selectedServiceState: MutableState<ServiceEntity?>,
) {
    @Composable
    operator fun invoke(listItemScope: LazyItemScope, index: Int) {
        // The index must lie within items, otherwise items[index] throws
        // IndexOutOfBoundsException.
        val service: ServiceEntity = items[index]
        // Reading each state's value here makes this cell recompose when the catalog or selected
        // date changes.
        ServicePickerCard(
            service = service,
            catalog = catalogState.value,
            date = selectedDateState.value,
            // Обработчик выбора запоминается для каждой услуги отдельно
            onClick = remember(service) { { selectedServiceState.value = service } },
        )
    }
}
