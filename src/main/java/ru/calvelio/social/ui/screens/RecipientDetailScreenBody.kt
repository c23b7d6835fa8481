/*
 * Lays out the recipient detail screen as one lazy list, built from values and state handed in by
 * the caller. The list starts with the recipient summary and the month summary, then an optional
 * add-visit button and the tab row. The selected tab decides the rest: either visits grouped by
 * date, or the month's individual lines with the newest first. A footer closes the list in both
 * cases.
 */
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
 * Implements the composable function type that takes PaddingValues, so an instance can be passed
 * where such content is expected.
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
        // The caller's padding is applied first, then 16 dp on each side, with 10 dp between
        // items.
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
            item { MonthSummaryItem(monthLines, monthVisits, socialCapCents, monthState)(this) }
            // Without permission to add services, the button row is left out entirely rather than
            // shown disabled.
            if (canAddServices) {
                item {
                    AddVisitButtonItem(
                        workerId = workerId,
                        context = context,
                        scope = scope,
                        repository = repository,
                        recipientId = recipientId,
                        onAddVisit = onAddVisit,
                    )(this)
                }
            }
            item { VisitTabsItem(tabState)(this) }
            // Because tabState is read here, the list follows the selected tab: index 0 shows
            // visit groups and any other value shows the line list.
            if (tabState.intValue == 0) {
                if (visitGroups.isEmpty()) item { EmptyMonthItem(monthState)(this) }
                // Each group's date is its key, so visitGroups must hold each date only once; a
                // null date would throw at the non-null assertion.
                items(visitGroups.size, key = VisitKeyAt({ (it as Pair<*, *>).first!! }, visitGroups), contentType = VisitContentTypeAt(VisitNoContentType, visitGroups)) { index ->
                    with(VisitItemContent(visitGroups, onOpenVisit)) { invoke(index) }
                }
            } else {
                // When monthLines is empty, only the placeholder appears, because the items call
                // below adds zero rows.
                if (monthLines.isEmpty()) item { with(MonthEmptyItem(monthState)) { invoke() } }
                // Newest service date first. The five fields joined as the item key must be unique
                // per line, since LazyColumn rejects duplicate keys.
                val sorted = monthLines.sortedWith(ByServiceDateDescending())
                // For example, entry e1, block A, service s7, quantity 2 at 15000 cents gives the
                // key e1_A_s7_2_15000.
                items(sorted.size, key = LineKeyAt({ (it as CalculatedLine).let { line -> "${line.entryId}_${line.block}_${line.serviceId}_${line.qty}_${line.priceCents}" } }, sorted), contentType = LineContentTypeAt(LineNoContentType, sorted)) { index ->
                    with(LineItemContent(sorted, deleteTargetState)) { invoke(index) }
                }
            }
            // This is added after either tab branch, so the footer is always the last row.
            item { RecipientDetailFooter() }
        }
    }
}
