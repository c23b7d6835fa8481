/*
 * Shows a dialog that invites the user to ask for the app to be adapted, with buttons that open a
 * VK chat, the VK profile or an email draft, or copy a prefilled message. Each action starts an
 * activity for an intent. If no app handles it, the private helpers copy the link, address or text
 * to the clipboard and show a toast, while the internal openUrl overload shows a snackbar instead.
 * contactMessage builds one template from the version passed in, so the email body and the copied
 * text match. Contact targets come from DeveloperContacts.
 */
package ru.calvelio.social.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Диалог связи с разработчиком: готовый текст + кнопки отправки в VK и на email.
 */
@Composable
fun ContactDeveloperDialog(
    version: String,
    onDismiss: () -> Unit,
) {
    // Read once during composition because LocalContext is only readable in composable scope; the
    // click lambdas below reuse this captured context.
    val context = LocalContext.current

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Закрыть") }
        },
        title = { Text("Связаться с разработчиком") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(
                    "Приложение можно адаптировать под ваше отделение: добавить услуги, " +
                        "изменить цены, нормативы и формы актов и отчёта. Напишите, что требуется.",
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    "В шаблоне сообщения уже указана версия приложения. Персональные данные получателей в сообщение не включайте.",
                    style = MaterialTheme.typography.bodySmall,
                )
                // Primary action. If no app can open the link, the private openUrl copies it and
                // shows a toast.
                Button(
                    onClick = { openUrl(context, DeveloperContacts.VK_MESSAGE_URL) },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Открыть VK (сообщение)")
                }
                OutlinedButton(
                    onClick = { openUrl(context, DeveloperContacts.VK_PROFILE_URL) },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Открыть профиль VK")
                }
                OutlinedButton(
                    onClick = { openEmail(context, version) },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Написать на ${DeveloperContacts.EMAIL}")
                }
                // Copies the same text that openEmail puts into the email body.
                OutlinedButton(
                    onClick = { copyToClipboard(context, contactMessage(version), "Текст сообщения скопирован") },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Скопировать текст сообщения")
                }
                Text(
                    "ВКонтакте: ${DeveloperContacts.VK_PROFILE_URL}\nПочта: ${DeveloperContacts.EMAIL}",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        },
    )
}

/**
 * FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an activity.
 * runCatching catches the exception thrown when no app handles the link, and the URL is then
 * copied so the user can paste it elsewhere.
 */
private fun openUrl(context: Context, url: String) {
    runCatching {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }.onFailure {
        copyToClipboard(context, url, "Ссылка скопирована")
    }
}

/**
 * Shared link opener of the screens that have a snackbar: a failure (no app for the link) shows
 * failureMessage instead of copying the link.
 */
internal fun openUrl(
    scope: CoroutineScope,
    context: Context,
    snackbar: SnackbarHostState,
    url: String,
    failureMessage: String,
) {
    // showSnackbar is a suspend call that waits until the snackbar is dismissed, so on failure it
    // runs in a coroutine launched in scope and does not block the caller.
    runCatching {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }.onFailure { scope.launch { snackbar.showSnackbar(failureMessage) } }
}

/**
 * ACTION_SENDTO with a mailto: URI only matches mail apps, and the subject and body are prefilled.
 */
private fun openEmail(context: Context, version: String) {
    val intent = Intent(Intent.ACTION_SENDTO).apply {
        data = Uri.parse("mailto:${DeveloperContacts.EMAIL}")
        putExtra(Intent.EXTRA_SUBJECT, "СоцУслуги: адаптация под отделение")
        putExtra(Intent.EXTRA_TEXT, contactMessage(version))
    }
    // On failure only the address is copied, not the message body.
    runCatching { context.startActivity(intent) }
        .onFailure {
            copyToClipboard(context, DeveloperContacts.EMAIL, "Адрес скопирован")
        }
}

/**
 * trimIndent drops the first and last blank lines and the shared indent, so the text starts at the
 * greeting; the "..." fields are left for the user to fill in.
 */
private fun contactMessage(version: String): String =
    """
        Здравствуйте! Пишу по приложению «СоцУслуги» (версия $version).
        Организация: ...
        Отделение: ...
        Что нужно добавить или изменить (услуги, цены, нормативы, акты, отчёт): ...
    """.trimIndent()

/**
 * If the service is not a ClipboardManager, the safe cast gives null and nothing is copied, but
 * the toast is shown in either case.
 */
private fun copyToClipboard(context: Context, text: String, toast: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    // The label is the clip's description, not part of the pasted text.
    clipboard?.setPrimaryClip(ClipData.newPlainText("СоцУслуги", text))
    Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
}
