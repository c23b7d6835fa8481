package ru.calvelio.social.ui.xlsx

/**
 * Реестр стилей книги: одинаковые [XlsxStyle] получают один номер в cellXfs.
 * Номер 0 — стиль по умолчанию, зарегистрированные стили идут с 1.
 */
internal class XlsxStyles {
    private val styles = mutableListOf<XlsxStyle>()
    private val ids = mutableMapOf<XlsxStyle, Int>()

    fun idOf(style: XlsxStyle): Int = ids.getOrPut(style) {
        styles += style
        styles.size
    }

    fun toXml(): String = buildString {
        // "0" and "0.00" are built-in formats 1 and 2; anything else gets a custom id from 164.
        val customFormats = styles.mapNotNull { it.numberFormat }
            .filter { it != "0" && it != "0.00" }
            .distinct()
        fun numFmtId(format: String?): Int = when (format) {
            null -> 0
            "0" -> 1
            "0.00" -> 2
            else -> 164 + customFormats.indexOf(format)
        }
        val fonts = (listOf(false to 11.0) + styles.map { it.bold to it.fontSize }).distinct()

        append("""<?xml version="1.0" encoding="UTF-8" standalone="yes"?>""")
        append("""<styleSheet xmlns="http://schemas.openxmlformats.org/spreadsheetml/2006/main">""")
        if (customFormats.isNotEmpty()) {
            append("""<numFmts count="${customFormats.size}">""")
            customFormats.forEachIndexed { i, code ->
                append("""<numFmt numFmtId="${164 + i}" formatCode="${escapeXml(code)}"/>""")
            }
            append("</numFmts>")
        }
        append("""<fonts count="${fonts.size}">""")
        fonts.forEach { (bold, size) ->
            append("<font>")
            if (bold) append("<b/>")
            append("""<sz val="${formatDouble(size)}"/><name val="Times New Roman"/><family val="1"/></font>""")
        }
        append("</fonts>")
        append("""<fills count="2"><fill><patternFill patternType="none"/></fill>""")
        append("""<fill><patternFill patternType="gray125"/></fill></fills>""")
        append("""<borders count="2"><border><left/><right/><top/><bottom/><diagonal/></border>""")
        append("""<border><left style="thin"><color auto="1"/></left><right style="thin"><color auto="1"/></right>""")
        append("""<top style="thin"><color auto="1"/></top><bottom style="thin"><color auto="1"/></bottom>""")
        append("""<diagonal/></border></borders>""")
        append("""<cellStyleXfs count="1"><xf numFmtId="0" fontId="0" fillId="0" borderId="0"/></cellStyleXfs>""")
        append("""<cellXfs count="${styles.size + 1}">""")
        append("""<xf numFmtId="0" fontId="0" fillId="0" borderId="0" xfId="0"/>""")
        styles.forEach { style ->
            val fontId = fonts.indexOf(style.bold to style.fontSize)
            val borderId = if (style.border) 1 else 0
            append("""<xf numFmtId="${numFmtId(style.numberFormat)}" fontId="$fontId" fillId="0" borderId="$borderId" xfId="0"""")
            append(""" applyNumberFormat="1" applyFont="1" applyBorder="1" applyAlignment="1">""")
            // Horizontal alignment and wrapping are always written: the reader treats their
            // absence as centred and wrapped.
            append("""<alignment horizontal="${horizontalOf(style.align)}" vertical="${verticalOf(style.vAlign)}"""")
            if (style.rotation != 0) append(""" textRotation="${style.rotation}"""")
            append(""" wrapText="${if (style.wrap) 1 else 0}"/></xf>""")
        }
        append("</cellXfs>")
        append("""<cellStyles count="1"><cellStyle name="Normal" xfId="0" builtinId="0"/></cellStyles>""")
        append("</styleSheet>")
    }

    private fun horizontalOf(align: XlsxAlign) = when (align) {
        XlsxAlign.LEFT -> "left"
        XlsxAlign.CENTER -> "center"
        XlsxAlign.RIGHT -> "right"
    }

    private fun verticalOf(align: XlsxAlign) = when (align) {
        XlsxAlign.LEFT -> "top"
        XlsxAlign.CENTER -> "center"
        XlsxAlign.RIGHT -> "bottom"
    }
}
