/*
 * Shows a full-width button that opens a date picker preset to today. Once the repository records
 * a visit for the recipient, the worker and the picked date, the button passes that date to
 * onAddVisit. The class itself is the composable content of a lazy-list item.
 */
package ru.calvelio.social.ui.screens

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.util.AppDate

/**
 * A null workerId makes the click do nothing, so no picker opens.
 */
internal class AddVisitButtonItem(
    private val workerId: String?,
    private val context: Context,
    private val scope: CoroutineScope,
    private val repository: SocialRepository,
    private val recipientId: String,
    private val onAddVisit: (LocalDate) -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Button(
            onClick = {
                val wid = workerId ?: return@Button
                val datePicker = DatePickerDialog(
                    context,
                    { _, year, month, day ->
                        val date = LocalDate.of(year, month + 1, day)
                        // The picker gives zero-based months, so month 0, day 5 becomes January 5
                        // through month + 1 above.
                        scope.launch {
                            // Any exception from ensureVisit is caught, so onAddVisit runs only
                            // after it returns normally.
                            runCatching { repository.ensureVisit(recipientId, wid, date) }
                                .onSuccess { onAddVisit(date) }
                        }
                    },
                    AppDate.today().year,
                    AppDate.today().monthValue - 1,
                    AppDate.today().dayOfMonth
                )
                datePicker.setTitle("Выберите дату визита")
                datePicker.show()
            },
            modifier = Modifier.fillMaxWidth()
        ) { Text("Добавить визит") }
    }
}
