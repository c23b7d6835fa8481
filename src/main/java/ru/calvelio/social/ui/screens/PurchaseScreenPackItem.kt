package ru.calvelio.social.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun PurchasePayButton(
    packState: MutableIntState,
    scope: CoroutineScope,
    context: Context,
    snackbar: SnackbarHostState,
    deviceHash: String,
    orderToken: String,
    price: Int,
) {
    // packState is read inside onClick, so the URL carries the pack count selected at the moment
    // of the tap.
    Button(
        onClick = {
            val packCount: Int = packState.intValue
            val url = "https://payments.example/pay?device=$deviceHash&pack=$packCount&order=$orderToken"
            openUrl(scope, context, snackbar, url, "Не удалось открыть браузер")
        },
        modifier = Modifier.fillMaxWidth(),
    ) {
        // One pack shows the unit price. Otherwise the total is count times price, e.g. 3 packs at
        // 150 gives 450.
        if (packState.intValue == 1) {
            Text("Оплатить · $price ₽")
        } else {
            Text("Оплатить ${packState.intValue} отчётов · ${packState.intValue * price} ₽")
        }
    }
}
