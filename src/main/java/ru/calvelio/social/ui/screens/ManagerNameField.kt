/*
 * Renders the department manager's name as a form field in a lazy list item, writing each edit
 * into a draft settings value.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.calvelio.social.data.db.entity.AppSettingsEntity

internal class ManagerNameField(
    private val current: AppSettingsEntity,
    private val draftState: MutableState<AppSettingsEntity?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The draft is rebuilt from current with only managerName replaced, so it holds this one
        // edit on top of current's other fields.
        FormField(
            label = "Заведующий отделением (Фамилия И.О.)",
            value = current.managerName,
            onValueChange = { next ->
                draftState.value = current.copy(managerName = next)
            },
        )
    }
}
