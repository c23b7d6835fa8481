/*
 * Renders the territory as a form field in a lazy list item, writing each edit into a draft
 * settings value.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.calvelio.social.data.db.entity.AppSettingsEntity

internal class TerritoryField(
    private val current: AppSettingsEntity,
    private val draftState: MutableState<AppSettingsEntity?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Each edit copies current with only territory changed, so the draft holds just this edit
        // on top of current's other fields.
        FormField(
            label = "Территория",
            value = current.territory,
            onValueChange = { next ->
                draftState.value = current.copy(territory = next)
            },
        )
    }
}
