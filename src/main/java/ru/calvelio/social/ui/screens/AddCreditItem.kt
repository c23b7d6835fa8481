/*
 * Renders a full-width payment button that launches a coroutine in the given scope to add one
 * report credit through the repository and then shows a confirmation snackbar. The button is
 * enabled only while the shared busy flag is false; this class reads that flag but never changes
 * it.
 */
package ru.calvelio.social.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.calvelio.social.data.repo.ReportAccessRepository

/** Кнопка «Оплатил»: добавляет один отчёт и сообщает об этом. */
private class AddCreditItem(
    private val scope: CoroutineScope,
    private val repository: ReportAccessRepository,
    private val busy: MutableState<Boolean>,
    private val snackbar: SnackbarHostState,
) {
    /**
     * Reading busy.value during composition makes the button recompose, and so re-enable or
     * disable, whenever that shared state changes.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Button(
            onClick = { addCredit(scope, repository, snackbar) },
            enabled = !busy.value,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        ) { Text("Оплатил — получить 1 отчёт") }
    }

    private fun addCredit(
        scope: CoroutineScope,
        repository: ReportAccessRepository,
        snackbar: SnackbarHostState,
    ) {
        // The click handler returns at once, and the work runs asynchronously in the caller's
        // scope.
        scope.launch {
            repository.addCredits(1)
            // The snackbar follows only after addCredits returns normally; if it throws, this line
            // is skipped.
            snackbar.showSnackbar("Оплата выполнена: +1 отчёт")
        }
    }
}
