/*
 * Shows a full-width save button that checks the recipient form held in caller-owned MutableState
 * fields, builds a RecipientEntity from them and stores it through SocialRepository in a
 * coroutine. The button reads the form states only when it is clicked. savingState disables the
 * button while a save is running, and errorState receives any message meant for the user. A
 * successful save leaves the screen through onBack.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.calvelio.social.data.db.entity.RecipientEntity
import ru.calvelio.social.data.repo.SocialRepository

internal class SaveButtonItem(
    private val scope: CoroutineScope,
    private val recipientId: String,
    private val workerId: String,
    private val repository: SocialRepository,
    private val onBack: () -> Unit,
    private val savingState: MutableState<Boolean>,
    private val fioState: MutableState<String>,
    private val addressState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val substituteState: MutableState<Boolean>,
    private val substituteReasonState: MutableState<String>,
    private val pensionState: MutableState<String>,
    private val apartmentState: MutableState<String>,
    private val phoneState: MutableState<String>,
    private val notesState: MutableState<String>,
    private val recipientState: MutableState<RecipientEntity?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Button(
            onClick = {
                // FIO and address are required; a substitute also needs a reason
                if (fioState.value.isNotBlank() && addressState.value.isNotBlank()) {
                    // Example: FIO and address are filled, substitute is on and the reason is only
                    // spaces; isBlank returns true, so the error is set and nothing is saved.
                    if (substituteState.value && substituteReasonState.value.isBlank()) {
                        errorState.value = "Укажите причину подработки"
                    } else {
                        // This is set before the launch so the next recomposition disables the
                        // button, which keeps a second tap from starting a parallel save; any
                        // earlier error is cleared as well.
                        savingState.value = true
                        errorState.value = null
                        scope.launch {
                            // The state values are read when the coroutine body runs, not at tap
                            // time; recipientId and workerId stay fixed from the constructor.
                            val rec
                                    = RecipientEntity(
                                    id = recipientId,
                                    workerId = workerId,
                                    fio = fioState.value,
                                    address = addressState.value,
                                    apartment = apartmentState.value,
                                    phone = phoneState.value,
                                    pensionType = pensionState.value,
                                    notes = notesState.value,
                                    isSubstitute = substituteState.value,
                                    substituteReason = substituteReasonState.value
                            )
                            // onBack runs only after saveRecipient returns; if it throws, the
                            // form stays open with the error and savingState is cleared either way.
                            try {
                                repository.saveRecipient(rec)
                                onBack.invoke()
                            } catch (e: Exception) {
                                // If the exception has a null message, a generic save-failed text
                                // is used instead.
                                errorState.value = e.message ?: "Не удалось сохранить"
                            } finally {
                                // This runs after a successful save too, so the button is enabled
                                // again even though onBack has already been called.
                                savingState.value = false
                            }
                        }
                    }
                } else {
                    // Input made only of spaces also ends up here, because isNotBlank returns
                    // false for it.
                    errorState.value = "Заполните ФИО и адрес"
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !savingState.value,
            content = { Text("Сохранить") }
        )
    }
}
