/*
 * Shows a card in a lazy list item with advice for when the site with the app build does not open,
 * plus a full-width button that passes the page link to copyLink. The caller supplies the Android
 * context, the page URL, a coroutine scope and the snackbar host. None of them is stored here:
 * they are only forwarded through the button's click lambda.
 */
package ru.calvelio.social.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.LinkItemContent(
    context: Context,
    pageUrl: String,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
) {
    // The card fills the item's width and uses the theme's secondaryContainer colour as its
    // background.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.secondaryContainer,
        ),
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            androidx.compose.foundation.layout.Row(verticalAlignment = Alignment.CenterVertically) {
                // contentDescription is null because the title text beside the icon carries the
                // meaning, so screen readers skip the icon.
                androidx.compose.material3.Icon(Icons.Default.Info, contentDescription = null)
                androidx.compose.material3.Text(
                    "Если сайт не открывается",
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
            androidx.compose.material3.Text(
                "Скопируйте ссылку и откройте её в Яндекс Браузере: он стабильно открывает страницу со сборкой приложения.",
                style = MaterialTheme.typography.bodyMedium,
            )
            // The lambda is rebuilt when context, pageUrl or scope change, but snackbar is not a
            // key, so a different SnackbarHostState passed later is not picked up until one of the
            // keyed values changes.
            OutlinedButton(
                onClick = remember(context, pageUrl, scope) {
                    { copyLink(context, pageUrl, scope, snackbar) }
                },
                modifier = Modifier.fillMaxWidth(),
            ) { androidx.compose.material3.Text("Скопировать ссылку") }
        }
    }
}
