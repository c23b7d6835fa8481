package ru.calvelio.social.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.CoroutineScope
import ru.calvelio.social.data.db.entity.RecipientEntity
import ru.calvelio.social.data.repo.SocialRepository
import ru.calvelio.social.domain.model.CalculatedLine

/**
 * Implements the composable content-lambda type so it can be passed where a (PaddingValues) ->
 * Unit body is expected; all state is owned by the caller.
 */
internal class RecipientDetailScreenBody(
    private val pmCents: Long,
    private val socialCapCents: Long,
    private val substitute: Boolean,
    private val substituteReason: String,
    private val monthLines: List<CalculatedLine>,
    private val monthVisits: Int,
    private val canAddServices: Boolean,
    private val workerId: String,
    private val context: Context,
    private val scope: CoroutineScope,
    private val repository: SocialRepository,
    private val recipientId: String,
    private val onAddVisit: (LocalDate) -> Unit,
    private val visitGroups: List<Pair<LocalDate, List<CalculatedLine>>>,
    private val onOpenVisit: (LocalDate) -> Unit,
    private val recipientState: MutableState<RecipientEntity?>,
    private val monthState: MutableState<YearMonth>,
    private val tabState: MutableIntState,
    private val deleteTargetState: MutableState<CalculatedLine?>,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(padding: PaddingValues) {
        LazyColumn(
            Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                RecipientSummaryItem(
                    pmCents = pmCents,
                    socialCapCents = socialCapCents,
                    substitute = substitute,
                    substituteReason = substituteReason,
                    recipientState = recipientState,
                )
            }
            item { RecipientVisitsItem(monthLines, monthVisits, socialCapCents, monthState) }
            // Without this permission the add-service item is left out entirely.
            if (canAddServices) {
                item {
                    RecipientAddServiceItem(
                        workerId = workerId,
                        context = context,
                        scope = scope,
                        repository = repository,
                        recipientId = recipientId,
                        onAddVisit = onAddVisit,
                    )
                }
            }
            item { RecipientMonthTabItem(tabState) }
            // Tab 0 shows visits grouped by date; any other value shows the month's individual
            // entries. Reading intValue here recomposes the list on tab change.
            if (tabState.intValue == 0) {
                if (visitGroups.isEmpty()) item { RecipientEmptyVisitsItem(monthState) }
                // Keyed by date, so each date may appear only once in visitGroups.
                items(visitGroups.size, key = { visitGroups[it].first }) { index ->
                    VisitGroupItem(visitGroups, onOpenVisit, index)
                }
            } else {
                if (monthLines.isEmpty()) item { RecipientEmptyMonthItem(monthState) }
                // Sorts by the same five-field string used as the item key, so order is textual:
                // qty 10 sorts below qty 9. These five fields must be unique per line, since
                // LazyColumn rejects duplicate keys.
                val sorted = monthLines.sortedByDescending { "${it.entryId}_${it.block}_${it.serviceId}_${it.qty}_${it.priceCents}" }
                items(sorted.size, key = { sorted[it].let { line -> "${line.entryId}_${line.block}_${line.serviceId}_${line.qty}_${line.priceCents}" } }) { index ->
                    MonthEntryItem(sorted, deleteTargetState, index)
                }
            }
            item { RecipientDetailFooter() }
        }
    }
}
