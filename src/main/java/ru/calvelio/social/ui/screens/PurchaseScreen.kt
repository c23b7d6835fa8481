/*
 * Builds the screen for buying reports and activating a license. It shows the price and the
 * current credit count, offers a pack choice, opens payment, store and support links, shows the
 * device code and offers activation. Values read from the container (the credits flow, device code
 * and device hash) and an order token stored under KEY_LAST_ORDER feed the child blocks. Every
 * link click from those blocks goes through the local openUrl wrapper, so a failure appears in the
 * one snackbar host. The activation dialog sits outside the Scaffold and depends only on the
 * showActivate flag, which the code-entry row toggles.
 */
package ru.calvelio.social.ui.screens

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.calvelio.social.AppContainer
import ru.calvelio.social.BuildConfig
import ru.calvelio.social.data.license.LicenseLinks

/**
 * Экран покупки отчётов и активации лицензии.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PurchaseScreen(container: AppContainer, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }
    val clipboard = LocalClipboardManager.current
    // The header shows 0 until the credits flow first emits, and collection pauses while the
    // lifecycle is below STARTED, which is the default for collectAsStateWithLifecycle.
    val credits by container.reports.observeCredits().collectAsStateWithLifecycle(initialValue = 0)
    // The device code and hash are read once each time the screen enters composition and are not
    // read again on recomposition.
    val deviceCode = remember { container.licenses.deviceCode() }
    val deviceHash = remember { container.licenses.deviceHash() }
    // Starts at 1 so the only entry in qtyCaps is already selected on first display.
    var selectedQty by remember { mutableIntStateOf(1) }
    var showActivate by remember { mutableStateOf(false) }

    // The per-report price goes to the header text, to each pack option and to the payment block,
    // so changing it here updates all three.
    val price = 199

    // Пакетов пока нет — список из одного варианта.
    val qtyCaps = listOf(1)

    // Токен заказа создаётся один раз и сохраняется в настройках покупки.
    val orderToken = remember {
        // remember keeps the token only across recompositions. Each time the screen enters
        // composition again, a new token is generated and overwrites the KEY_LAST_ORDER value
        // stored before.
        val t = LicenseLinks.newOrderToken()
        purchasePrefs(context).edit().putString(KEY_LAST_ORDER, t).apply()
        t
    }
    // The shared openUrl (ContactDeveloper.kt) adds NEW_TASK, so the start works even when the
    // context is not an Activity; any failure, such as no app for the link, shows a snackbar.
    fun openUrl(url: String, failureToast: String) = openUrl(scope, context, snack, url, failureToast)

    Scaffold(
        topBar = { TopAppBar(title = { Text("Купить отчёты") }, navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, "Назад") } }) },
        snackbarHost = { SnackbarHost(snack) },
    ) { inner ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(inner).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { PriceHeader(price, credits) }

            // qtyCaps holds a single entry, so this heading is skipped while the option row below
            // is still emitted.
            if (qtyCaps.size > 1) {
                item { Text("Выберите пакет") }
            }
            // Selection compares quantity values rather than indexes, so two equal entries in
            // qtyCaps would both show as selected.
            items(qtyCaps.size) { index ->
                PackOption(
                    qty = qtyCaps[index],
                    price = price,
                    selected = selectedQty == qtyCaps[index],
                    onSelect = { selectedQty = qtyCaps[index] },
                )
            }

            item {
                // The pay block receives the selected quantity, the device hash and the order
                // token, and the URL it builds comes back through this lambda.
                DonationPayBlock(price, selectedQty, deviceHash, orderToken) { url ->
                    openUrl(url, "Не удалось открыть ссылку")
                }
            }

            item { EnterCodeRow(showActivate) { showActivate = it } }

            item { StoreLinksBlock { url -> openUrl(url, "Не удалось открыть ссылку") } }
            item { HorizontalDivider() }

            item { DeviceCodeBlock(deviceCode, clipboard, scope, snack) }
            item { PrivacyNote() }
            item {
                SupportBlock(orderToken) { url ->
                    openUrl(url, "Не удалось открыть ссылку")
                }
            }
            item { Spacer(Modifier.height(16.dp)) }
        }
    }

    // The dialog is drawn after the main layout. Its dismiss callback clears the flag, which
    // removes the dialog on the next recomposition.
    if (showActivate) {
        LicenseActivationDialog(container.licenses, "", { showActivate = false })
    }
}

/** Ключ последнего созданного токена заказа. */
const val KEY_LAST_ORDER = "last_order_token"

/** Флаг показа пакетов; пока выключен. */
const val SHOW_PACKS = false

/** Хранилище состояния покупки (последний токен заказа). */
fun purchasePrefs(context: Context): SharedPreferences =
    context.getSharedPreferences("purchase_state", Context.MODE_PRIVATE)

/** Цена отчёта и число доступных отчётов. */
@Composable
internal fun PriceHeader(price: Int, credits: Int) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text("$price ₽ за отчёт", style = MaterialTheme.typography.titleLarge)
        Text("Доступно отчётов: $credits", style = MaterialTheme.typography.bodyMedium)
    }
}

/** Ссылка на магазин (сайт оплаты); открывает её [onOpenUrl] экрана. */
@Composable
internal fun StoreLinksBlock(onOpenUrl: (String) -> Unit) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            "Оплата проходит на сайте в браузере. После оплаты там показан код активации.",
            style = MaterialTheme.typography.bodySmall,
        )
        // Opens the base payment address from BuildConfig as is, without adding the order token or
        // the device hash.
        TextButton(onClick = { onOpenUrl(BuildConfig.SOCIAL_PAY_BASE) }) { Text("Магазин") }
    }
}

/** Что приложение передаёт при покупке (см. legal/privacy.txt). */
@Composable
internal fun PrivacyNote() {
    // The text is fixed and the function takes no parameters, so it reads the same whatever the
    // screen state is.
    Text(
        "Приложение не передаёт данные по сети. Код устройства передаётся продавцу только тогда, " +
            "когда вы сами его отправите.",
        style = MaterialTheme.typography.bodySmall,
    )
}
