/*
 * Shows the purchase settings row. Its click is handed straight to the caller's onOpenPurchase
 * callback, so this class never decides where navigation goes.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.runtime.Composable

/** Переход на экран оплаты отчёта. */
internal class BuyReportsItem(private val onOpenPurchase: () -> Unit) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        SettingsRow(
            icon = Icons.Default.ShoppingCart,
            title = "Купить отчёты",
            subtitle = "Код активации · 199 ₽ за отчёт",
            onClick = onOpenPurchase,
        )
    }
}
