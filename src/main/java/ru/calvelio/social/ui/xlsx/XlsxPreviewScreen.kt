/*
 * Shows a read-only preview of a workbook file: the sheets are read off the main thread with
 * XlsxReader, and the chosen sheet is drawn as a grid of cells on a scrollable Canvas.
 * XlsxPreviewScreen owns the state: the read result or its error, the selected tab and the zoom.
 * From that state it picks an error, loading, empty or grid view. SheetGrid turns a sheet into a
 * SheetLayout of column and row edges in dp, measuring wrapped text height through a TextMeasurer,
 * and drawCell then paints each cell from that layout. Zoom feeds both the layout and the font
 * size in textStyleOf, and it is one of the keys of the remembered layout and its text cache.
 */
package ru.calvelio.social.ui.xlsx

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Предпросмотр листов книги Excel: вкладки листов, масштаб и сетка ячеек,
 * нарисованная на Canvas.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun XlsxPreviewScreen(file: File, onBack: () -> Unit) {
    val path = file.absolutePath
    // The read result and its error are keyed on the path, so opening another file starts from
    // fresh state; the tab index and zoom are not keyed and carry over to the next file.
    val sheets = remember(path) { mutableStateOf<List<XlsxPreviewSheet>?>(null) }
    val error = remember(path) { mutableStateOf<String?>(null) }
    val selectedIndex = remember { mutableIntStateOf(0) }
    val zoom = remember { mutableFloatStateOf(1f) }

    // Keying on the modification time as well reruns the read when the same file changes on disk;
    // both values are cleared first so the loading indicator shows instead of the old sheets.
    LaunchedEffect(path, file.lastModified()) {
        sheets.value = null
        error.value = null
        // The read runs on the IO dispatcher. Any failure becomes the error text, with a fixed
        // message when the exception has none; a cancelled read (the effect restarted or the
        // screen left) ends without one.
        runCatching { withContext(Dispatchers.IO) { XlsxReader.read(file) } }
            .onSuccess { sheets.value = it }
            .onFailure {
                ensureActive()
                error.value = it.message ?: "Не удалось прочитать файл"
            }
    }

    BackHandler(onBack = onBack)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { XlsxPreviewTitle(file) },
                navigationIcon = { XlsxPreviewBackButton(onBack) },
                actions = { XlsxPreviewZoomActions(zoom) },
            )
        },
    ) { padding ->
        val readSheets = sheets.value
        val readError = error.value
        // The order of branches matters: an error wins over everything, a null list means the read
        // is still running, and only a non-empty list reaches the grid.
        when {
            readError != null -> {
                Column(
                    modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("Не удалось показать документ", style = MaterialTheme.typography.titleMedium)
                    Text(readError, modifier = Modifier.padding(top = 8.dp), style = MaterialTheme.typography.bodySmall)
                }
            }

            readSheets == null -> {
                Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }

            readSheets.isEmpty() -> {
                Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                    Text("В книге нет листов")
                }
            }

            else -> {
                Column(modifier = Modifier.fillMaxSize().padding(padding)) {
                    // The stored index may point past the end after switching to a book with fewer
                    // sheets, so it is clamped here for display only; the state keeps its old
                    // value until a tab is tapped. With index 4 and three sheets, sheet 2 is
                    // shown.
                    val index = selectedIndex.intValue.coerceIn(0, readSheets.lastIndex)
                    // A book with one sheet gets no tab row at all.
                    if (readSheets.size > 1) {
                        ScrollableTabRow(selectedTabIndex = index, edgePadding = 8.dp) {
                            XlsxPreviewTabs(
                                sheets = readSheets,
                                selectedIndex = index,
                                selectedIndexState = selectedIndex,
                            )
                        }
                    }
                    // weight(1f) gives the grid all the height left between the tab row and the
                    // note below it.
                    SheetGrid(
                        sheet = readSheets[index],
                        zoom = zoom.floatValue,
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                    )
                    Text(
                        "Предпросмотр: переносы и размеры текста могут отличаться от Excel. При печати документ располагается правильно.",
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/**
 * The file name is cut to one line with an ellipsis.
 */
@Composable
private fun XlsxPreviewTitle(file: File) {
    Text(file.name, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

@Composable
private fun XlsxPreviewBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack, content = XlsxPreviewIcons.backIcon)
}

// Zoom goes down and up by ZOOM_STEP within MIN_ZOOM..MAX_ZOOM.
@Composable
private fun RowScope.XlsxPreviewZoomActions(zoom: MutableFloatState) {
    // Each button disables itself at its bound, and the clamp keeps float steps inside the range.
    // From 1, three taps down give 0.85, 0.7 and then 0.6, since 0.55 is clamped up.
    IconButton(
        onClick = { zoom.floatValue = (zoom.floatValue - ZOOM_STEP).coerceIn(MIN_ZOOM, MAX_ZOOM) },
        enabled = zoom.floatValue > MIN_ZOOM,
        content = XlsxPreviewIcons.zoomOutIcon,
    )
    IconButton(
        onClick = { zoom.floatValue = (zoom.floatValue + ZOOM_STEP).coerceIn(MIN_ZOOM, MAX_ZOOM) },
        enabled = zoom.floatValue < MAX_ZOOM,
        content = XlsxPreviewIcons.zoomInIcon,
    )
}

@Composable
private fun XlsxPreviewTabs(
    sheets: List<XlsxPreviewSheet>,
    selectedIndex: Int,
    selectedIndexState: MutableIntState,
) {
    // Taps write the index into the shared state, while the selected look comes from the already
    // clamped index.
    sheets.forEachIndexed { i, sheet ->
        Tab(
            selected = i == selectedIndex,
            onClick = { selectedIndexState.intValue = i },
            text = { Text(sheet.name) },
        )
    }
}

@Composable
private fun SheetGrid(sheet: XlsxPreviewSheet, zoom: Float, modifier: Modifier) {
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer(cacheSize = 512)
    // Handed to SheetLayout.build: converts the width in dp to whole pixels, at least 1 so a
    // zero-width column still yields valid constraints, lays the text out wrapped to up to 200
    // lines in the zoomed style, and returns the height in dp by dividing pixels by the density.
    val measureHeightDp: (String, XlsxPreviewStyle, Float) -> Float = { text, style, widthDp ->
        val constraints = Constraints(maxWidth = with(density) { widthDp.dp.roundToPx() }.coerceAtLeast(1))
        val layout = textMeasurer.measure(
            text = text,
            style = textStyleOf(style, zoom),
            softWrap = true,
            maxLines = 200,
            constraints = constraints,
        )
        layout.size.height.toFloat() / density.density
    }
    // The layout is built again whenever the sheet, the zoom or the measuring function differs
    // from the remembered keys.
    val layout = remember(sheet, zoom, measureHeightDp) {
        SheetLayout.build(sheet, zoom, measureHeightDp)
    }
    // Кэш измеренного текста, чтобы не измерять ячейки заново при каждой перерисовке.
    val layoutCache = remember(layout) { HashMap<String, TextLayoutResult>() }
    val horizontal = rememberScrollState()
    val vertical = rememberScrollState()

    Box(
        modifier = modifier
            .background(Color.White)
            .horizontalScroll(horizontal)
            .verticalScroll(vertical),
        contentAlignment = Alignment.TopStart,
    ) {
        // The Canvas takes the full layout size in dp, so the Box around it scrolls over it in
        // both directions.
        Canvas(modifier = Modifier.size(width = layout.width.dp, height = layout.height.dp)) {
            for (cell in layout.cells) {
                drawCell(layout, cell, zoom, textMeasurer, layoutCache)
            }
        }
    }
}
/**
 * Paints one cell: its border, then its text clipped to the area it may use. A cell whose column
 * or row is missing from the layout indexes is skipped.
 */
private fun DrawScope.drawCell(
    layout: SheetLayout,
    cell: XlsxPreviewCell,
    zoom: Float,
    textMeasurer: TextMeasurer,
    layoutCache: MutableMap<String, TextLayoutResult>,
) {
    val startColumn = layout.columnIndex[cell.col] ?: return
    val startRow = layout.rowIndex[cell.row] ?: return
    // Spans are stored under the cell's grid position as columns then rows, and each defaults to 1
    // when absent.
    val span = layout.spans[cellKey(startRow, startColumn)]
    val columnSpan = span?.getOrElse(0) { 1 } ?: 1
    val rowSpan = span?.getOrElse(1) { 1 } ?: 1
    val left = layout.columnX[startColumn]
    val top = layout.rowY[startRow]
    // columnX and rowY hold edges, one more than there are columns or rows, so index start plus
    // span is the far edge, clamped to the last one. With columnX = [0, 40, 100, 160], column 1
    // spanning 5 gives right = columnX[3] = 160 and a width of 120 dp.
    val right = layout.columnX[min(startColumn + columnSpan, layout.columnX.lastIndex)]
    val bottom = layout.rowY[min(startRow + rowSpan, layout.rowY.lastIndex)]
    val cellWidth = (right - left).dp.toPx()
    val cellHeight = (bottom - top).dp.toPx()
    val startX = left.dp.toPx()
    val startY = top.dp.toPx()
    if (cellWidth <= 0f || cellHeight <= 0f) return

    // The border is drawn before the blank-text check, so empty bordered cells still show their
    // lines.
    if (cell.style.border) {
        drawRect(
            color = GridLine,
            topLeft = Offset(startX, startY),
            size = Size(cellWidth, cellHeight),
            style = Stroke(width = 0.7f.dp.toPx()),
        )
    }
    if (cell.text.isBlank()) return

    val padding = 2f.dp.toPx()
    val rotated = cell.style.rotation != 0
    val wrapped = cell.style.wrap
    // endColumn is the last column the text may cover, at most the last real column, which is
    // lastIndex - 1 of the edge array.
    var endColumn = (startColumn + columnSpan - 1).coerceAtMost(layout.columnX.lastIndex - 1)
    if (!wrapped && !rotated) {
        // Обычный текст Excel переходит на пустые соседние ячейки, но не протекает
        // через границу таблицы или уже занятую ячейку.
        while (
            endColumn + 1 < layout.columnX.lastIndex &&
            !layout.occupied.contains(cellKey(startRow, endColumn + 1))
        ) {
            endColumn++
        }
    }
    var textWidth = (layout.columnX[endColumn + 1] - left).dp.toPx()
    if (textWidth <= 0f) return
    // Rotated text runs along the cell's height, so that height is the width it is laid out in.
    val wrapWidth = if (rotated) cellHeight else textWidth
    val contentWidth = (wrapWidth - padding * 2f).toInt()
    if (contentWidth < 1) return

    // The key holds the inputs that change the measurement except zoom, which is covered because
    // the cache is created anew with each layout.
    val key = listOf(
        cell.row,
        cell.col,
        cell.text.hashCode(),
        contentWidth,
        cell.style.fontSize,
        cell.style.bold,
        cell.style.italic,
        wrapped,
    ).joinToString(":")
    // Unwrapped text is measured on one line with no width limit, so its natural width may exceed
    // the cell; the clip below cuts what does not fit.
    val measured = layoutCache.getOrPut(key) {
        textMeasurer.measure(
            text = cell.text,
            style = textStyleOf(cell.style, zoom),
            overflow = TextOverflow.Clip,
            softWrap = wrapped,
            maxLines = if (wrapped) 200 else 1,
            constraints = if (wrapped) Constraints(maxWidth = contentWidth) else Constraints(),
        )
    }
    val measuredWidth = measured.size.width.toFloat()
    val measuredHeight = measured.size.height.toFloat()
    // Перенесённый и повёрнутый текст остаётся в пределах своей ячейки.
    if (wrapped || rotated) textWidth = cellWidth

    withTransform({
        // The clip limits drawing to the cell, or for plain text to the cell plus the empty
        // neighbours found by the loop above.
        clipRect(startX, startY, startX + textWidth, startY + cellHeight)
    }) {
        if (rotated) {
            // Centring the text on the pivot and then turning it by -90 degrees around that point
            // keeps it centred in the cell, reading from bottom to top.
            val pivotX = startX + textWidth / 2f
            val pivotY = startY + cellHeight / 2f
            withTransform({ rotate(-90f, Offset(pivotX, pivotY)) }) {
                drawText(
                    measured,
                    color = TextInk,
                    topLeft = Offset(
                        startX + (textWidth - measuredWidth) / 2f,
                        startY + (cellHeight - measuredHeight) / 2f,
                    ),
                )
            }
            return@withTransform
        }

        // Centre and right alignment are taken within the cell itself, not across the empty
        // neighbours that overflowing text may use.
        val textLeft = when (cell.style.align) {
            // Centre alignment ignores padding. Text wider than the cell starts left of startX
            // under centre or right alignment, and the clip at startX cuts off its beginning: 80
            // px of text right-aligned in a 50 px cell with 2 px padding starts at startX - 32.
            XlsxAlign.LEFT -> startX + padding
            XlsxAlign.CENTER -> startX + (cellWidth - measuredWidth) / 2f
            XlsxAlign.RIGHT -> startX + cellWidth - measuredWidth - padding
        }
        // Vertical placement reuses XlsxAlign: LEFT puts text at the top, CENTER in the middle and
        // RIGHT at the bottom.
        val textTop = when (cell.style.vertical) {
            XlsxAlign.LEFT -> startY + padding
            XlsxAlign.CENTER -> startY + (cellHeight - measuredHeight) / 2f
            XlsxAlign.RIGHT -> startY + cellHeight - measuredHeight - padding
        }
        drawText(measured, color = TextInk, topLeft = Offset(textLeft, textTop))
    }
}

/**
 * Font size is the cell's size times zoom times PREVIEW_FONT_SCALE, so size 11 at zoom 1.3 becomes
 * 14.3 times PREVIEW_FONT_SCALE sp; textAlign places the lines inside the measured box of wrapped
 * text.
 */
private fun textStyleOf(style: XlsxPreviewStyle, zoom: Float): TextStyle = TextStyle(
    fontSize = (style.fontSize * zoom * PREVIEW_FONT_SCALE).sp,
    fontWeight = if (style.bold) FontWeight.Bold else FontWeight.Normal,
    fontStyle = if (style.italic) FontStyle.Italic else FontStyle.Normal,
    fontFamily = FontFamily.Serif,
    textAlign = when (style.align) {
        XlsxAlign.LEFT -> TextAlign.Left
        XlsxAlign.CENTER -> TextAlign.Center
        XlsxAlign.RIGHT -> TextAlign.Right
    },
)

/**
 * Zoom bounds and step for the top bar buttons; the chosen zoom is passed to the layout and to
 * textStyleOf.
 */
private const val MIN_ZOOM = 0.6f
private const val MAX_ZOOM = 2.2f
private const val ZOOM_STEP = 0.15f
/**
 * Fixed grid line and text colours, drawn on the white background of the grid rather than taken
 * from the theme.
 */
private val GridLine = Color(0xFFB5B5B5)
private val TextInk = Color(0xFF1A1A1A)
