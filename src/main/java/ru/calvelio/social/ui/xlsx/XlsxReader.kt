/*
 * Reads an .xlsx workbook as a zip archive and turns each worksheet into preview data: cell text
 * with styles, merged ranges, column widths, row heights, hidden rows and columns, and page
 * orientation. read opens the archive once and first parses the shared strings, the cell style
 * table and the relationship targets, because every sheet looks those up by index or id.
 * readSheets then walks the workbook's sheet list in order and parses each worksheet XML. All XML
 * goes through openXml and parseXml, and lookups use children, which matches only direct child
 * elements by exact tag name.
 */
package ru.calvelio.social.ui.xlsx

import java.io.File
import java.io.InputStream
import java.util.Locale
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element

object XlsxReader {
    /**
     * Limit on the archive's size as stored on disk (16 MiB), checked before the zip is opened.
     */
    private const val MAX_BYTES = 16 * 1024 * 1024L
    // Column XFD, the last column a worksheet can have
    private const val MAX_COLUMNS = 16384
    /**
     * Used only for two-decimal numbers, so 1234.567 becomes "1234,57" with a comma separator and
     * no digit grouping.
     */
    private val RU = Locale.forLanguageTag("ru-RU")

    /**
     * Throws IllegalArgumentException with a Russian message when the file is absent or over the
     * limit. use closes the ZipFile even when parsing throws.
     */
    fun read(file: File): List<XlsxPreviewSheet> {
        require(file.exists()) { "Файл не найден" }
        require(file.length() <= MAX_BYTES) { "Файл слишком большой для просмотра" }
        return ZipFile(file).use { zip ->
            val shared = readSharedStrings(zip)
            val styles = readStyles(zip)
            val targets = readSheetTargets(zip)
            readSheets(zip, targets, styles, shared)
        }
    }

    /**
     * name is the display name from workbook.xml, and relId is matched against a Relationship Id
     * from workbook.xml.rels.
     */
    private data class SheetRef(val name: String, val relId: String)

    private fun readSheetRefs(zip: ZipFile): List<SheetRef> {
        val doc = openXml(zip, "xl/workbook.xml") ?: return emptyList()
        /**
         * The parser is not namespace aware, so the attribute is read under its literal name
         * "r:id". A different prefix yields an empty relId, and readSheets then falls back to the
         * positional path.
         */
        return children(doc.documentElement, "sheets")
            .flatMap { children(it, "sheet") }
            .map { SheetRef(it.getAttribute("name"), it.getAttribute("r:id")) }
    }

    private fun readSheetTargets(zip: ZipFile): Map<String, String> {
        val doc = openXml(zip, "xl/_rels/workbook.xml.rels") ?: return emptyMap()
        // With duplicate Ids, associate keeps the last target.
        return children(doc.documentElement, "Relationship").associate { rel ->
            val target = rel.getAttribute("Target").removePrefix("/")
            // Targets may be relative to xl/ ("worksheets/sheet1.xml") or absolute
            // ("/xl/worksheets/sheet1.xml"). After the slash is stripped, both become
            // "xl/worksheets/sheet1.xml".
            val normalized = if (target.startsWith("xl/")) target else "xl/$target"
            rel.getAttribute("Id") to normalized
        }
    }

    private fun readSheets(
        zip: ZipFile,
        targets: Map<String, String>,
        styles: List<XlsxPreviewStyle>,
        shared: List<String>,
    ): List<XlsxPreviewSheet> {
        // index is the position in workbook.xml, so the third sheet falls back to
        // "xl/worksheets/sheet3.xml" and the name "Лист 3". A sheet whose entry is missing is
        // dropped without renumbering the sheets after it.
        return readSheetRefs(zip).mapIndexedNotNull { index, ref ->
            val path = targets[ref.relId] ?: "xl/worksheets/sheet${index + 1}.xml"
            val doc = openXml(zip, path) ?: return@mapIndexedNotNull null
            val name = ref.name.ifBlank { "Лист ${index + 1}" }
            readSheet(doc, name, styles, shared)
        }
    }

    private fun readSheet(
        doc: Document,
        name: String,
        styles: List<XlsxPreviewStyle>,
        shared: List<String>,
    ): XlsxPreviewSheet {
        val root = doc.documentElement
        val hiddenCols = mutableSetOf<Int>()
        val columnWidths = mutableMapOf<Int, Double>()
        // A <col min="3" max="5" width="20"> sets the width of columns 3, 4 and 5. A missing max
        // means a single column, an unparsable min drops the entry, and max below min gives an
        // empty range.
        children(root, "cols").flatMap { children(it, "col") }.forEach { column ->
            val min = column.getAttribute("min").toIntOrNull()?.coerceAtLeast(1) ?: return@forEach
            val max = (column.getAttribute("max").toIntOrNull() ?: min).coerceAtMost(MAX_COLUMNS)
            val width = column.getAttribute("width").toDoubleOrNull()
            val hidden = column.getAttribute("hidden") == "1"
            for (col in min..max) {
                if (width != null) columnWidths[col] = width
                if (hidden) hiddenCols += col
            }
        }
        // Falls back to 15.0 when sheetFormatPr or its attribute is absent.
        val defaultRowHeight = children(root, "sheetFormatPr")
            .firstOrNull()
            ?.getAttribute("defaultRowHeight")
            ?.toDoubleOrNull()
            ?: 15.0
        val rowHeights = mutableMapOf<Int, Double>()
        val hiddenRows = mutableSetOf<Int>()
        val cells = mutableListOf<XlsxPreviewCell>()
        var rowCount = 0
        var colCount = 0
        children(root, "sheetData")
            .flatMap { children(it, "row") }
            .forEach { row ->
                val rowNum = row.getAttribute("r").toIntOrNull() ?: return@forEach
                row.getAttribute("ht").toDoubleOrNull()?.let { rowHeights[rowNum] = it }
                if (row.getAttribute("hidden") == "1") hiddenRows += rowNum
                // Tracks the highest row number seen, not how many rows exist.
                rowCount = maxOf(rowCount, rowNum)
                children(row, "c").forEach { cell ->
                    val ref = cell.getAttribute("r")
                    val col = columnOf(ref)
                    // A reference with no letter prefix, including a missing r attribute, gives
                    // column 0, and that cell is skipped.
                    if (col <= 0) return@forEach
                    colCount = maxOf(colCount, col)
                    val styleIndex = cell.getAttribute("s").toIntOrNull() ?: 0
                    // Style index 0 is assumed when s is absent. An index past the end of the
                    // style table gets a default XlsxPreviewStyle().
                    val style = styles.getOrNull(styleIndex) ?: XlsxPreviewStyle()
                    val value = cellText(cell, shared, style)
                    // Empty cells are kept only when they draw a border
                    if (value.isNotBlank() || style.border) {
                        cells += XlsxPreviewCell(rowNum, col, value, style)
                    }
                }
            }
        val merges = children(root, "mergeCells")
            .flatMap { children(it, "mergeCell") }
            .mapNotNull { parseMerge(it.getAttribute("ref")) }
        // Merges widen lastRow and lastColumn, so a merged block reaching past the last filled
        // cell still lies inside the grid.
        merges.forEach {
            rowCount = maxOf(rowCount, it.rowTo)
            colCount = maxOf(colCount, it.colTo)
        }
        return XlsxPreviewSheet(
            name = name,
            cells = cells.sortedWith(compareBy({ it.row }, { it.col })),
            merges = merges,
            columnWidths = columnWidths,
            rowHeights = rowHeights,
            hiddenColumns = hiddenCols,
            hiddenRows = hiddenRows,
            lastRow = rowCount.coerceAtLeast(1),
            lastColumn = colCount.coerceAtLeast(1),
            defaultRowHeight = defaultRowHeight,
            landscape = children(root, "pageSetup").firstOrNull()?.getAttribute("orientation") == "landscape",
        )
    }

    private fun cellText(cell: Element, shared: List<String>, style: XlsxPreviewStyle): String {
        val type = cell.getAttribute("t")
        // An inline <is> string takes precedence over any <v>.
        children(cell, "is").firstOrNull()?.let { return allText(it) }
        val raw = children(cell, "v").firstOrNull()?.textContent?.trim().orEmpty()
        if (raw.isEmpty()) return ""
        // For "s", the value is an index into shared, and a bad or out-of-range index gives "".
        // Boolean, formula string and error values are returned as stored, for example "1" for
        // true. Every other type is treated as numeric.
        return when (type) {
            "s" -> shared.getOrNull(raw.toIntOrNull() ?: -1).orEmpty()
            "b", "str", "inlineStr", "e" -> raw
            else -> formatNumber(raw, style.decimals)
        }
    }

    /**
     * A plain string keeps its <t> directly under the element. If none is there, the <t> of each
     * <r> run is joined in order. Runs are ignored whenever a direct <t> exists.
     */
    private fun allText(element: Element): String {
        val texts = children(element, "t").map { it.textContent }
        if (texts.isNotEmpty()) return texts.joinToString("")
        // Rich text: collect the text of every run
        return children(element, "r").flatMap { children(it, "t") }.joinToString("") { it.textContent }
    }

    private fun formatNumber(raw: String, decimals: Int?): String {
        val value = raw.toDoubleOrNull() ?: return raw
        // With 0 decimals, "2.5" rounds half up to "3". With 2, "0.1" becomes "0,10". Null or any
        // other count returns the raw text, as does input that is not a number.
        return when (decimals) {
            0 -> String.format(Locale.US, "%.0f", value)
            2 -> String.format(RU, "%.2f", value)
            else -> raw
        }
    }

    private fun parseMerge(ref: String): XlsxMerge? {
        val parts = ref.split(":")
        if (parts.size != 2) return null
        val (r1, c1) = parseCellName(parts[0])
        val (r2, c2) = parseCellName(parts[1])
        // "B3:A1" is normalized to a top-left and bottom-right corner. A ref without exactly one
        // colon gives null and the merge is dropped.
        return XlsxMerge(minOf(r1, r2), minOf(c1, c2), maxOf(r1, r2), maxOf(c1, c2))
    }

    private data class FontInfo(val bold: Boolean, val italic: Boolean, val size: Double)

    private fun readStyles(zip: ZipFile): List<XlsxPreviewStyle> {
        val doc = openXml(zip, "xl/styles.xml") ?: return emptyList()
        val root = doc.documentElement
        /**
         * Keyed by the id as a string, matching the numFmtId.toString() lookup in decimalsOf.
         */
        val customFmt = children(root, "numFmts").flatMap { children(it, "numFmt") }
            .associate { it.getAttribute("numFmtId") to it.getAttribute("formatCode") }
        /**
         * List position is the fontId that xf entries refer to. Bold and italic mean the <b> or
         * <i> child is present, and size defaults to 10.0.
         */
        val fonts = children(root, "fonts").flatMap { children(it, "font") }.map { font ->
            FontInfo(
                bold = children(font, "b").isNotEmpty(),
                italic = children(font, "i").isNotEmpty(),
                size = children(font, "sz").firstOrNull()?.getAttribute("val")?.toDoubleOrNull() ?: 10.0,
            )
        }
        /**
         * A border counts as drawn when any of the four sides has a non-blank style. Diagonal
         * borders are not considered.
         */
        val borders = children(root, "borders").flatMap { children(it, "border") }.map { border ->
            listOf("left", "right", "top", "bottom").any { side ->
                children(border, side).any { it.getAttribute("style").isNotBlank() }
            }
        }
        /**
         * List position is the style index s that cells refer to.
         */
        return children(root, "cellXfs").flatMap { children(it, "xf") }.map { xf ->
            val fontId = xf.getAttribute("fontId").toIntOrNull() ?: 0
            val borderId = xf.getAttribute("borderId").toIntOrNull() ?: 0
            val alignment = children(xf, "alignment").firstOrNull()
            val numFmtId = xf.getAttribute("numFmtId").toIntOrNull() ?: 0
            // Any horizontal value other than left or right, including an absent one, becomes
            // CENTER. wrap is on unless wrapText is exactly "0", so a missing attribute means
            // wrapping.
            XlsxPreviewStyle(
                bold = fonts.getOrNull(fontId)?.bold ?: false,
                italic = fonts.getOrNull(fontId)?.italic ?: false,
                fontSize = fonts.getOrNull(fontId)?.size ?: 10.0,
                align = when (alignment?.getAttribute("horizontal")) {
                    "left" -> XlsxAlign.LEFT
                    "right" -> XlsxAlign.RIGHT
                    else -> XlsxAlign.CENTER
                },
                // Vertical alignment reuses the same enum: LEFT means top, RIGHT means bottom
                vertical = when (alignment?.getAttribute("vertical")) {
                    "top" -> XlsxAlign.LEFT
                    "bottom" -> XlsxAlign.RIGHT
                    else -> XlsxAlign.CENTER
                },
                border = borders.getOrNull(borderId) ?: false,
                rotation = alignment?.getAttribute("textRotation")?.toIntOrNull() ?: 0,
                wrap = alignment?.getAttribute("wrapText") != "0",
                decimals = decimalsOf(numFmtId, customFmt),
            )
        }
    }

    // Built-in formats 1 and 2 are "0" and "0.00"; ids from 164 on are custom formats
    private fun decimalsOf(numFmtId: Int, custom: Map<String, String>): Int? {
        return when {
            numFmtId == 1 -> 0
            numFmtId == 2 -> 2
            // Every built-in id other than 1 and 2 gives null, so such values are shown as stored.
            numFmtId in 0..163 -> null
            else -> {
                val code = custom[numFmtId.toString()] ?: return null
                // "#,##0.00" gives 2, "0%" gives 0 and "@" gives null.
                when {
                    code.contains(".00") -> 2
                    code.contains("0") -> 0
                    else -> null
                }
            }
        }
    }

    private fun readSharedStrings(zip: ZipFile): List<String> {
        val doc = openXml(zip, "xl/sharedStrings.xml") ?: return emptyList()
        return children(doc.documentElement, "si").map { allText(it) }
    }

    private fun openXml(zip: ZipFile, name: String): Document? {
        // A missing entry gives null, and each caller turns that into an empty result. The entry
        // stream is closed after parsing.
        val entry = zip.getEntry(name) ?: return null
        return zip.getInputStream(entry).use { parseXml(it) }
    }

    private fun parseXml(stream: InputStream): Document {
        val factory = DocumentBuilderFactory.newInstance()
        // Without namespace awareness, elements and attributes are matched by their literal
        // prefixed names.
        factory.isNamespaceAware = false
        factory.isExpandEntityReferences = false
        // Block DOCTYPE and external entities where the parser supports it
        runCatching { factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true) }
        runCatching { factory.setFeature("http://xml.org/sax/features/external-general-entities", false) }
        runCatching { factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
        return factory.newDocumentBuilder().parse(stream)
    }

    private fun children(element: Element?, name: String): List<Element> {
        // A null parent gives an empty list, so chained lookups under a missing element yield
        // nothing instead of failing.
        if (element == null) return emptyList()
        val list = element.childNodes
        val result = ArrayList<Element>(list.length)
        for (i in 0 until list.length) {
            val node = list.item(i)
            if (node is Element && node.tagName == name) result += node
        }
        return result
    }

    // Converts the letter prefix of a cell reference ("AB12") to a 1-based column number
    private fun columnOf(ref: String): Int {
        val letters = ref.takeWhile { it.isLetter() }
        if (letters.isEmpty()) return 0
        var col = 0
        for (char in letters.uppercase(Locale.ROOT)) {
            // Bijective base 26: for "ab12", 'A' gives 1, then 1 * 26 + 2 = 28.
            col = col * 26 + (char - 'A' + 1)
        }
        return col
    }
}
