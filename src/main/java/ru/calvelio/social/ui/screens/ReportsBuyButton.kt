/*
 * Renders a purchase text button: a tap hides the paywall and then runs the supplied purchase
 * callback.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ReportsBuyButton(
    private val onBuyReports: () -> Unit,
    private val showPaywall: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        val onClick = remember(onBuyReports) {
            {
                // The paywall flag is cleared before the callback runs, so the dialog is already
                // dismissed when the purchase starts.
                showPaywall.value = false
                onBuyReports()
            }
        }
        TextButton(onClick = onClick) {
            Text("Купить")
        }
    }
}
