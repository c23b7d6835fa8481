/*
 * Edits or creates a social-care recipient through a scrolling Compose form backed by the
 * repository. Each field lives in remembered state. A one-time load fills those fields for an
 * existing recipient, and the save button reads them back, trims them and writes through the
 * repository inside a coroutine. The payment cap shown under the form is recomputed on every
 * recomposition from the workspace settings stream, the loaded record and the pension being typed.
 * The saving and error states tie the button, spinner and error message together, so only one save
 * runs at a time.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import ru.calvelio.social.data.db.entity.RecipientEntity
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.domain.calc.RecipientPaymentRules
import ru.calvelio.social.util.Money

/**
 * Edits one recipient, or creates one when recipientId is null. A non-null workerId also stores
 * the substitute flag and reason for that worker. A null workerId can only edit, without them:
 * a new recipient is always assigned to a worker.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecipientEditScreen(
    repository: SocialRepository,
    recipientId: String?,
    workerId: String?,
    onBack: () -> Unit,
) {
    // Being in create mode depends only on the id being null; it picks the title and which
    // repository calls the save runs.
    val isCreate = recipientId == null
    val scope = rememberCoroutineScope()

    // These hold the form's text in remember, so it lasts across recompositions only while this
    // call stays in the composition.
    val fio = remember { mutableStateOf("") }
    val address = remember { mutableStateOf("") }
    val apartment = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val pension = remember { mutableStateOf("") }
    val notes = remember { mutableStateOf("") }
    val isSubstitute = remember { mutableStateOf(false) }
    val substituteReason = remember { mutableStateOf("") }
    // Disables the button and shows the spinner while a save runs; the click handler also returns
    // early while it is true.
    val saving = remember { mutableStateOf(false) }
    // Holds the message from the last failed save; it is rendered under the button and cleared
    // when a new attempt starts.
    val error = remember { mutableStateOf<String?>(null) }
    // Stays null in create mode or when the lookup finds nothing; it is read only as the
    // record-level input to the PM cap.
    val existing = remember { mutableStateOf<RecipientEntity?>(null) }

    // workspace settings → PM cap
    val settings = remember { repository.observeSettings() }.collectAsStateWithLifecycle(initialValue = null).value
    // Settings is null until the flow's first emission, so the cap can change once settings
    // arrive; how the two inputs are combined is up to resolvePmCents.
    val pmCents = RecipientPaymentRules.resolvePmCents(
        settings?.pmCents,
        existing.value?.pmCents,
    )
    // The cap follows the pension field as it is typed; empty or unparsable text counts as 0 here
    // instead of raising an error.
    val pensionCents = Money.parseToCents(pension.value) ?: 0L
    val socialCapCents = RecipientPaymentRules.socialCapCents(pensionCents, pmCents)

    // Keyed on recipientId, so it loads once per id and overwrites anything typed before the
    // lookup returns.
    LaunchedEffect(recipientId) {
        if (recipientId == null) return@LaunchedEffect
        // An unknown id leaves the form empty; a later save in edit mode then fails with the
        // not-found message.
        val rec = repository.getRecipient(recipientId) ?: return@LaunchedEffect
        existing.value = rec
        fio.value = rec.fio
        address.value = rec.address
        apartment.value = rec.apartment
        phone.value = rec.phone
        // A zero pension loads as an empty field, and save turns an empty field back into "0", so
        // an untouched zero round-trips.
        pension.value = if (rec.pensionCents > 0L) Money.format(rec.pensionCents) else ""
        notes.value = rec.notes
        // The flag is stored per worker; with no workerId, or when the lookup throws, the switch
        // starts off.
        isSubstitute.value = workerId
            ?.let { wid -> runCatching { repository.isRecipientSubstitute(rec.id, wid) }.getOrDefault(false) }
            ?: false
        // A missing or failed reason lookup becomes an empty string, so the field never holds
        // null.
        substituteReason.value = workerId
            ?.let { wid -> runCatching { repository.getSubstituteReason(rec.id, wid) }.getOrNull() }
            .orEmpty()
    }

    // The back icon calls onBack directly, dropping any unsaved edits.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (isCreate) "Новый получатель" else "Редактирование") },
                navigationIcon = {
                    IconButton(onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                            contentDescription = "Назад",
                        )
                    }
                },
            )
        },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Each field is its own LazyColumn item, so each recomposes on its own as its state
            // changes.
            item {
                OutlinedTextField(
                    value = fio.value,
                    onValueChange = { fio.value = it },
                    label = { Text("ФИО *") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            item {
                OutlinedTextField(
                    value = address.value,
                    onValueChange = { address.value = it },
                    label = { Text("Адрес *") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // The MutableState itself is passed rather than its value, so the helper can write to
            // the same state that save trims and stores.
            item { ApartmentFieldItem(apartment)(this) }
            item { PhoneFieldItem(phone)(this) }
            item {
                // Only digits, '.' and ',' survive typing; for example "12 500,50 р" is kept as
                // "12500,50".
                OutlinedTextField(
                    value = pension.value,
                    onValueChange = { pension.value = it.filter { c -> c.isDigit() || c == '.' || c == ',' } },
                    label = { Text("Пенсия (₽/мес) *") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // Notes are optional and not checked by validation; they are trimmed on save like the
            // other text.
            item {
                OutlinedTextField(
                    value = notes.value,
                    onValueChange = { notes.value = it },
                    label = { Text("Заметки") },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 3,
                )
            }

            item { HorizontalDivider() }

            // Shows the cap computed from the pension as typed, not the stored one, so it updates
            // before saving.
            item {
                Text(
                    text = "Потолок выплат: ${Money.format(socialCapCents)} ₽",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.outline,
                )
            }

            item {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Toggling changes only local state; it is persisted on save, and only when a
                    // workerId is present.
                    Switch(
                        checked = isSubstitute.value,
                        onCheckedChange = { isSubstitute.value = it },
                    )
                    Text("Временный получатель (из запаса)")
                }
            }

            // Hiding the field keeps its text. On edit it is still trimmed and passed on save even
            // with the switch off; the repository keeps a reason only for a substitute.
            if (isSubstitute.value) {
                item {
                    OutlinedTextField(
                        value = substituteReason.value,
                        onValueChange = { substituteReason.value = it },
                        label = { Text("Причина подмены") },
                        placeholder = { Text("Отпуск основного сбора") },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 2,
                    )
                }
            }

            item {
                Button(
                    onClick = {
                        if (saving.value) return@Button
                        val fioTrim = fio.value.trim()
                        val addrTrim = address.value.trim()
                        if (fioTrim.isEmpty() || addrTrim.isEmpty()) {
                            // The button is already disabled when either field is blank, so this
                            // check mainly guards the click path against whitespace-only input.
                            error.value = "ФИО и адрес обязательны"
                            return@Button
                        }
                        val pens = pension.value.trim().ifEmpty { "0" }
                        // Setting saving before the launch disables the button until the coroutine
                        // ends, and a second tap before the next frame returns above, so it cannot
                        // start a parallel save. It also clears any error from the last attempt.
                        saving.value = true
                        error.value = null
                        scope.launch {
                            try {
                                // A pension that fails to parse throws from error(), which the
                                // catch below turns into the shown message, so nothing is written.
                                val pensCents = Money.parseToCents(pens) ?: error("Неверная сумма пенсии")
                                // The worker binding is checked first, then create versus edit,
                                // giving four paths; only the two with a worker touch substitute
                                // data.
                                if (workerId != null) {
                                    if (isCreate) {
                                        // Create new recipient for this collector only.
                                        val created = repository.createRecipient(
                                            workerId = workerId,
                                            fio = fioTrim,
                                            address = addrTrim,
                                            apartment = apartment.value.trim(),
                                            phone = phone.value.trim(),
                                            pensionCents = pensCents,
                                            notes = notes.value.trim(),
                                        )
                                        // This runs after createRecipient returns because it needs
                                        // the new id; with the switch off no substitute record is
                                        // written for a new recipient.
                                        if (isSubstitute.value) {
                                            repository.setRecipientSubstitute(
                                                recipientId = created.id,
                                                workerId = workerId,
                                                substitute = true,
                                                reason = substituteReason.value.trim().ifEmpty { null },
                                            )
                                        }
                                    } else {
                                        // The record is read again instead of using existing, so
                                        // copy starts from the stored row and fields the form
                                        // lacks keep their saved values; the !! holds because
                                        // isCreate is false here.
                                        val current = repository.getRecipient(recipientId!!) ?: error("Получатель не найден")
                                        repository.updateRecipient(
                                            current.copy(
                                                fio = fioTrim,
                                                address = addrTrim,
                                                apartment = apartment.value.trim(),
                                                phone = phone.value.trim(),
                                                pensionCents = pensCents,
                                                notes = notes.value.trim(),
                                            )
                                        )
                                        // On edit this always runs with the switch's current
                                        // state, so turning the switch off is saved too; a blank
                                        // reason is sent as null.
                                        repository.setRecipientSubstitute(
                                            recipientId = recipientId,
                                            workerId = workerId,
                                            substitute = isSubstitute.value,
                                            reason = substituteReason.value.trim().ifEmpty { null },
                                        )
                                    }
                                } else {
                                    // Owner / unspecified: no worker binding.
                                    if (isCreate) {
                                        // createRecipient assigns every new recipient to a worker,
                                        // so there is nothing to create without one.
                                        error("Профиль соцработника не найден")
                                    } else {
                                        // Without a worker, only the recipient row is updated; the
                                        // switch and reason are not saved.
                                        val current = repository.getRecipient(recipientId!!) ?: error("Получатель не найден")
                                        repository.updateRecipient(
                                            current.copy(
                                                fio = fioTrim,
                                                address = addrTrim,
                                                apartment = apartment.value.trim(),
                                                phone = phone.value.trim(),
                                                pensionCents = pensCents,
                                                notes = notes.value.trim(),
                                            )
                                        )
                                    }
                                }
                                // Navigation back happens only after every write has returned; any
                                // exception above skips it and keeps the form open.
                                onBack()
                            } catch (e: Exception) {
                                // A thrown exception without a message falls back to the generic
                                // save-failure text.
                                error.value = e.message ?: "Не удалось сохранить"
                            } finally {
                                // The finally block resets saving after both success and failure,
                                // so the button becomes usable again.
                                saving.value = false
                            }
                        }
                    },
                    enabled = !saving.value && fio.value.isNotBlank() && address.value.isNotBlank(),
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Сохранить") }
            }

            // The spinner appears only while saving is true, which is the same window in which the
            // button is disabled.
            if (saving.value) item { CircularProgressIndicator() }
            // The error item sits below the button and disappears when the next save attempt
            // clears the message.
            error.value?.let { msg ->
                item { ErrorMessageItem(msg)(this) }
            }
            // The trailing spacer leaves room below the last item so it is not flush with the
            // bottom edge.
            item { Spacer(Modifier.height(32.dp)) }
        }
    }
}
