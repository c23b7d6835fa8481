/*
 * Shows the installed app version and sends the user to a web page where a newer APK can be
 * downloaded. The page URL is built on every composition from a fixed base address plus the
 * build's version name and code. Three remembered flags drive three dialogs. showInstructions is
 * set by the outlined button. openFailed is set by openSite when starting a viewer activity
 * throws. offerContact is handed to the contacts card. A failed open can lead into copyLink, which
 * puts the URL on the clipboard and reports it through a snackbar launched in the screen's
 * coroutine scope.
 */
package ru.calvelio.social.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.calvelio.social.BuildConfig

private const val UPDATE_PAGE = "https://apk-downloads.example/social-apk"

/**
 * Экран «Обновить приложение»: открывает страницу загрузки APK на сайте,
 * а если открыть её не удалось — предлагает скопировать ссылку.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppUpdatesScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    val versionName = BuildConfig.VERSION_NAME
    // The version values are passed as query parameters. For example, name 1.2 and code 5 give
    // UPDATE_PAGE?version=1.2&code=5.
    val pageUrl = "$UPDATE_PAGE?version=${versionName}&code=${BuildConfig.VERSION_CODE}"
    // The scope is tied to this composition, so snackbar coroutines launched through it are
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // These flags use remember, so they survive recomposition but go back to false if the activity
    // is recreated.
    val showInstructions = remember { mutableStateOf(false) }
    val openFailed = remember { mutableStateOf(false) }
    val offerContact = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { AppBarTitle() },
                navigationIcon = { BackNavigationIcon(onBack) },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                UpdateVersionItem(versionName)
            }

            // The button in this card and the instructions dialog both call openSite with the same
            // openFailed flag, so a failure from either path raises the same error dialog.
            item {
                UpdateLinkItem(
                    ctx = ctx,
                    pageUrl = pageUrl,
                    openFailed = openFailed,
                )
            }

            item {
                UpdateInstructionsItem(
                    showInstructions = showInstructions,
                )
            }

            item {
                LinkItemContent(
                    context = ctx,
                    pageUrl = pageUrl,
                    scope = scope,
                    snackbar = snackbar,
                )
            }

            // ContactsCardItem returns a value that is then invoked with the item scope as its
            // argument.
            item {
                ContactsCardItem(
                    showContacts = offerContact,
                )(this)
            }

            item {
                UpdateFooterItem()
            }
        }
    }

    // The dialogs sit outside the Scaffold and are shown whenever their flag is true. Confirming
    // closes the instructions dialog before openSite runs, so a failed open switches straight to
    // the error dialog instead of stacking both dialogs.
    if (showInstructions.value) {
        AlertDialog(
            onDismissRequest = { showInstructions.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showInstructions.value = false
                        openSite(ctx, pageUrl, openFailed)
                    },
                ) { InstructionsConfirmLabel() }
            },
            dismissButton = {
                TextButton(onClick = { showInstructions.value = false }) { InstructionsDismissLabel() }
            },
            title = { InstructionsTitle() },
            text = { InstructionsText() },
        )
    }

    // The dialog text includes the full URL, so the user can still read it even if copying does
    // not work.
    if (openFailed.value) {
        AlertDialog(
            onDismissRequest = { openFailed.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        openFailed.value = false
                        copyLink(ctx, pageUrl, scope, snackbar)
                    },
                ) { CopyLinkLabel() }
            },
            dismissButton = {
                TextButton(onClick = { openFailed.value = false }) { CloseLabel() }
            },
            title = { OpenErrorTitle() },
            text = {
                Text(
                    "Скопируйте ссылку и откройте её в Яндекс Браузере.\n\n$pageUrl",
                )
            },
        )
    }

    // This is the same state object that is passed to ContactsCardItem as showContacts.
    if (offerContact.value) {
        // Dismissing clears the shared flag, which hides the dialog on the next recomposition.
        ContactDeveloperDialog(
            version = versionName,
            onDismiss = { offerContact.value = false },
        )
    }
}

/**
 * This function is internal, not private, so code elsewhere in the module can call it with its own
 * scope and snackbar host.
 */
internal fun copyLink(
    ctx: Context,
    url: String,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
) {
    // The safe cast yields null if the service is not a ClipboardManager, and then no clip is set.
    // The snackbar is launched either way.
    val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    cm?.setPrimaryClip(
        ClipData.newPlainText("СоцУслуги — скачать APK", url),
    )
    // showSnackbar suspends until the snackbar is dismissed, so it needs a coroutine rather than a
    // direct call.
    scope.launch { snackbar.showSnackbar("Ссылка скопирована") }
}

/**
 * Failure is reported only by setting the flag; the caller's composition then shows the error
 * dialog.
 */
private fun openSite(ctx: Context, url: String, openFailed: MutableState<Boolean>) {
    // runCatching catches any exception from startActivity, such as the case where no installed
    // app handles the VIEW intent for this URL.
    runCatching {
        // FLAG_ACTIVITY_NEW_TASK allows the start to work even when ctx is not an Activity
        // context.
        ctx.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }.onFailure { openFailed.value = true }
}

@Composable
private fun AppBarTitle() {
    Text("Обновить приложение")
}

@Composable
private fun BackNavigationIcon(onBack: () -> Unit) {
    // The contentDescription gives accessibility services a label for the icon-only button.
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
    }
}

@Composable
private fun UpdateVersionItem(versionName: String) {
    // The top padding adds to the list's 12 dp item spacing, keeping the first row away from the
    // app bar.
    Text(
        "Установленная версия: $versionName",
        style = MaterialTheme.typography.bodyLarge,
        modifier = Modifier.padding(top = 8.dp),
    )
}

@Composable
private fun UpdateLinkItem(ctx: Context, pageUrl: String, openFailed: MutableState<Boolean>) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("Новая версия публикуется на сайте", style = MaterialTheme.typography.titleMedium)
            Text(
                "Откройте страницу загрузки, скачайте APK и установите его поверх текущей версии.",
                style = MaterialTheme.typography.bodyMedium,
            )
            // The button fills the card width and opens the page directly, skipping the
            // instructions dialog.
            Button(
                onClick = { openSite(ctx, pageUrl, openFailed) },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Открыть страницу загрузки") }
        }
    }
}

@Composable
private fun UpdateInstructionsItem(showInstructions: MutableState<Boolean>) {
    // This only sets the flag. The dialog itself is drawn by AppUpdatesScreen while the flag is
    // true.
    OutlinedButton(
        onClick = { showInstructions.value = true },
        modifier = Modifier.fillMaxWidth(),
    ) { Text("Как установить обновление") }
}

@Composable
private fun UpdateFooterItem() {
    // The bottom padding keeps the last list item clear of the screen edge when the list is
    // scrolled to the end.
    Text(
        "Перед обновлением можно сохранить резервную копию: Настройки → Резервные копии.",
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(bottom = 16.dp),
    )
}

@Composable
private fun InstructionsConfirmLabel() {
    Text("Открыть сайт")
}

@Composable
private fun InstructionsDismissLabel() {
    Text("Отмена")
}

@Composable
private fun InstructionsTitle() {
    Text("Как установить обновление")
}

@Composable
private fun InstructionsText() {
    // The steps are joined with newline characters into a single Text, so the dialog body wraps as
    // one block.
    Text(
        "1. Откройте страницу загрузки и скачайте файл APK.\n" +
            "2. Откройте скачанный файл. Если телефон попросит, разрешите установку из этого источника.\n" +
            "3. Нажмите «Обновить». Данные приложения сохранятся.",
    )
}

@Composable
private fun CopyLinkLabel() {
    Text("Скопировать ссылку")
}

@Composable
private fun CloseLabel() {
    Text("Закрыть")
}

@Composable
private fun OpenErrorTitle() {
    Text("Не удалось открыть сайт")
}
