/*
 * Collects the social worker's full name, checks that it has at least two words, and saves it
 * through the repository as the local profile. The typed text, a saving flag, an error message and
 * a contact-dialog flag are held as composition state. The button validates first, then launches
 * the save in a coroutine scope tied to this composable. Success hands the returned WorkerEntity
 * to onSaved; failure shows the error, and in both cases the saving flag is cleared so the form
 * can be edited again.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.calvelio.social.BuildConfig
import ru.calvelio.social.data.db.entity.WorkerEntity
import ru.calvelio.social.data.repo.SocialRepository

/**
 * Ввод ФИО и сохранение локального профиля соцработника.
 */
@Composable
fun ProfileSetupScreen(
    repository: SocialRepository,
    onSaved: (WorkerEntity) -> Unit,
    initialFio: String = "",
    onCancel: (() -> Unit)? = null,
) {
    // Seeded from initialFio only on first composition; a later change to initialFio does not
    // reset text the user has already typed.
    var fio by remember { mutableStateOf(initialFio) }
    // While true, the field and button are disabled and the spinner shows, so a second save cannot
    // start during the first.
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var showContact by remember { mutableStateOf(false) }
    // Coroutines launched here are cancelled when the screen leaves composition, so the save is
    // not tied to a scope that outlives the screen.
    val scope = rememberCoroutineScope()

    // Vertical scrolling keeps the button reachable on short screens or when the keyboard covers
    // part of the layout.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("СоцУслуги", style = MaterialTheme.typography.headlineMedium)
        Text(
            "Локальный профиль соцработника",
            modifier = Modifier.padding(top = 6.dp, bottom = 20.dp),
            style = MaterialTheme.typography.bodyMedium,
        )

        Card(
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    "Введите полное ФИО — оно будет печататься в актах и отчёте.",
                    style = MaterialTheme.typography.bodySmall,
                )

                // Each edit also clears any shown error, so a validation or save message
                // disappears as soon as the user corrects the text.
                OutlinedTextField(
                    value = fio,
                    onValueChange = {
                        fio = it
                        error = null
                    },
                    label = { Text("ФИО") },
                    keyboardOptions = KeyboardOptions(
                        autoCorrectEnabled = false,
                        keyboardType = KeyboardType.Text,
                        imeAction = ImeAction.Done,
                    ),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !saving,
                )

                error?.let {
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                // Validation runs before saving is set, so a rejected name never disables the
                // form. For example, "  Иванов  " trims to one word and fails, while "Иванов Иван"
                // gives two words and passes.
                Button(
                    onClick = {
                        // Нужны хотя бы фамилия и имя
                        if (!hasSurnameAndName(fio)) {
                            error = "Укажите фамилию и имя (отчество — если есть)"
                            return@Button
                        }
                        saving = true
                        scope.launch {
                            // runCatching turns a thrown exception into the failure branch. On
                            // success, the WorkerEntity returned by saveProfile is passed to
                            // onSaved. The text is passed exactly as typed, without trimming.
                            runCatching { repository.saveProfile(fio) }
                                .onSuccess(onSaved)
                                .onFailure { error = it.message ?: "Не удалось сохранить профиль" }
                            // Runs after either outcome, so the form becomes editable again even
                            // after a failed save.
                            saving = false
                        }
                    },
                    enabled = !saving,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    if (saving) {
                        CircularProgressIndicator(
                            strokeWidth = 2.dp,
                            modifier = Modifier.padding(end = 8.dp),
                        )
                    }
                    Text("Продолжить")
                }

                // The cancel link is shown only when a handler is supplied, so a first-time setup
                // has no way back.
                if (onCancel != null) {
                    Text(
                        "Отмена",
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = onCancel),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }

        Text(
            "Данные хранятся только на этом устройстве. База зашифрована, " +
                "резервные копии в облако не отправляются.",
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(top = 16.dp),
        )
        TextButton(onClick = { showContact = true }) {
            Text("Связаться с разработчиком")
        }
    }

    // The dialog stays visible until its dismiss callback resets the flag.
    if (showContact) {
        ContactDeveloperDialog(version = BuildConfig.VERSION_NAME, onDismiss = { showContact = false })
    }
}

/** The profile's name rule: at least a surname and a name. The settings name dialog applies it too. */
internal fun hasSurnameAndName(fio: String): Boolean = fio.trim().split(Regex("\\s+")).size >= 2
