/*
 * Shows a dialog where the user pastes an activation code, sends it to LicenseManager.activate
 * inside a coroutine, and then either switches to a result view or shows an error message. Four
 * state values drive the dialog: code, error, success and busy. They decide which title, text
 * field and buttons appear. While busy is true, the dialog cannot be dismissed and the code cannot
 * be submitted again. activationMessage turns each LicenseError into the text shown to the user.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import ru.calvelio.social.data.license.ActivationResult
import ru.calvelio.social.data.license.LicenseError
import ru.calvelio.social.data.license.LicenseManager

/**
 * Окно ввода кода активации. Поле предзаполнено значением [initialCode].
 * Успешная активация вызывает [onActivated] с количеством добавленных отчётов.
 */
@Composable
fun LicenseActivationDialog(
    licenses: LicenseManager,
    initialCode: String,
    onDismiss: () -> Unit,
    onActivated: (Int) -> Unit = {},
) {
    // The value is keyed on initialCode, so passing a new initialCode resets the field, while the
    // user's own edits survive recomposition.
    var code by remember(initialCode) { mutableStateOf(initialCode) }
    var error by remember { mutableStateOf<String?>(null) }
    var success by remember { mutableStateOf<String?>(null) }
    // While busy is true, Activate and Cancel are disabled and outside dismiss requests are
    // ignored.
    var busy by remember { mutableStateOf(false) }
    // This scope belongs to the dialog's composition, so a running activation is cancelled if the
    // dialog leaves composition.
    val scope = rememberCoroutineScope()

    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        title = { Text(if (success == null) "Код активации" else "Готово") },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                // Once success is set, the hint and the input field are hidden and only the
                // success text remains.
                if (success == null) {
                    Text(
                        "Вставьте код, который показан после оплаты. " +
                            "Код можно получить повторно на странице «Мои заказы».",
                    )
                    // Editing the code clears any earlier error, so an old message never sits next
                    // to a changed code.
                    OutlinedTextField(
                        value = code,
                        onValueChange = { code = it; error = null },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp),
                        minLines = 3,
                        textStyle = TextStyle(
                            fontFamily = FontFamily.Monospace,
                            fontSize = 13.sp,
                        ),
                        label = { Text("Код") },
                    )
                }
                error?.let {
                    Text(
                        it,
                        modifier = Modifier.padding(top = 8.dp),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                success?.let {
                    Text(it, modifier = Modifier.padding(top = 8.dp))
                }
            }
        },
        confirmButton = {
            if (success == null) {
                TextButton(
                    onClick = {
                        scope.launch {
                            // busy is set before the suspending call, so the button shows the
                            // checking label and disables right away.
                            busy = true
                            // The code is passed untrimmed, and a blank code never reaches this
                            // call because the button is disabled for blank input.
                            when (val r = licenses.activate(code)) {
                                is ActivationResult.Success -> {
                                    success = "Добавлено отчётов: ${r.qty}. " +
                                        "Код привязан к этому устройству."
                                    // onActivated runs after the success text is set, and the
                                    // dialog stays open until the user presses Close.
                                    onActivated(r.qty)
                                }
                                is ActivationResult.Failure -> {
                                    // On failure the entered code is kept so the user can correct
                                    // it and retry.
                                    error = activationMessage(r.error)
                                }
                            }
                            // busy is reset after both branches, which re-enables the buttons.
                            busy = false
                        }
                    },
                    enabled = !busy && code.isNotBlank(),
                ) { Text(if (busy) "Проверяем…" else "Активировать") }
            } else {
                // After success only Close is offered, and it calls onDismiss directly.
                TextButton(onClick = onDismiss) { Text("Закрыть") }
            }
        },
        dismissButton = {
            if (success == null) {
                // Cancel is hidden after success, leaving Close as the single button.
                TextButton(onClick = onDismiss, enabled = !busy) { Text("Отмена") }
            }
        },
    )
}

/**
 * The when is exhaustive over LicenseError, and NONE maps to an empty string.
 */
fun activationMessage(error: LicenseError): String = when (error) {
    LicenseError.NONE -> ""
    LicenseError.FORMAT -> "Код повреждён: проверьте, что скопирован целиком."
    LicenseError.SIGNATURE -> "Подпись кода не совпадает. Такой код недействителен."
    LicenseError.APP -> "Код выпущен для другого приложения."
    LicenseError.DEVICE -> "Код выпущен для другого устройства."
    LicenseError.EXPIRED -> "Срок действия кода истёк."
    LicenseError.FEATURE -> "В коде нет доступа к отчётам."
    LicenseError.QTY -> "В коде не указано количество отчётов."
    LicenseError.ALREADY_ACTIVATED -> "Этот код уже активирован на этом телефоне."
}
