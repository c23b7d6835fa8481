package ru.calvelio.social.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

// "Documents and help" list item: links to the offer, the requisites and the user's orders.
@Composable
internal fun LazyItemScope.PurchaseScreenItem(
    context: Context,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    orderToken: String,
) {
    Text(
        text = "Документы и помощь",
        style = MaterialTheme.typography.titleMedium,
    )
    // Each link passes openUrl its own message naming that document, so the three rows differ only
    // in target and text.
    TextButton(
        onClick = {
            openUrl(scope, context, snackbar, "https://portal.example/offer", "Не удалось открыть оферту")
        },
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text("Оферта")
    }
    TextButton(
        onClick = {
            openUrl(scope, context, snackbar, "https://portal.example/requisites", "Не удалось открыть реквизиты")
        },
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text("Реквизиты")
    }
    // The order link puts orderToken into the order query parameter exactly as passed, and the URL
    // is built inside onClick on each tap.
    TextButton(
        onClick = {
            val orderUrl = "https://portal.example/pay/order?order=$orderToken"
            openUrl(scope, context, snackbar, orderUrl, "Не удалось открыть заказы")
        },
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text("Заказы")
    }
}
