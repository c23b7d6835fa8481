package ru.calvelio.social.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Lazy list item holding the full-width card whose content toggles the contacts section.
class ContactsCardItem(
    private val showContacts: MutableState<Boolean>,
) {
    /**
     * The card passes its ColumnScope on, so the content's children stack vertically inside the
     * card.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The content sets the same showContacts state, so its toggle reaches every reader of that
        // state.
        Card(
            modifier = Modifier.fillMaxWidth(),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        ){ ContactsCardContent(showContacts) }
    }
}
