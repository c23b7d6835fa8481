package ru.calvelio.social.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// "Documents and help" list item: links to the offer, the requisites and the user's orders.
@Composable
internal fun SupportBlock(
    orderToken: String,
    onOpenUrl: (String) -> Unit,
) {
    Text(
        text = "Документы и помощь",
        style = MaterialTheme.typography.titleMedium,
    )
    // The three rows differ only in target and text; the caller opens the link.
    TextButton(
        onClick = {
            onOpenUrl("https://portal.example/offer")
        },
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text("Оферта")
    }
    TextButton(
        onClick = {
            onOpenUrl("https://portal.example/requisites")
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
            onOpenUrl(orderUrl)
        },
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text("Заказы")
    }
}
