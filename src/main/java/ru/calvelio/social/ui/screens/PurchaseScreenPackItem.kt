package ru.calvelio.social.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** One pack to choose: a radio button with the number of reports and their total. */
@Composable
internal fun PackOption(qty: Int, price: Int, selected: Boolean, onSelect: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onSelect),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = onSelect)
        Text("Отчётов: $qty · ${qty * price} ₽")
    }
}

/** The pay button: opening the payment page is the caller's [onOpenUrl]; the app calls no payment service. */
@Composable
internal fun DonationPayBlock(
    price: Int,
    qty: Int,
    deviceHash: String,
    orderToken: String,
    onOpenUrl: (String) -> Unit,
) {
    // The URL is built on each tap, so it carries the pack count selected at the moment of the
    // tap.
    Button(
        onClick = {
            val packCount: Int = qty
            val url = "https://payments.example/pay?device=$deviceHash&pack=$packCount&order=$orderToken"
            onOpenUrl(url)
        },
        modifier = Modifier.fillMaxWidth(),
    ) {
        // One pack shows the unit price. Otherwise the total is count times price, e.g. 3 packs at
        // 150 gives 450.
        if (qty == 1) {
            Text("Оплатить · $price ₽")
        } else {
            Text("Оплатить $qty отчётов · ${qty * price} ₽")
        }
    }
}
