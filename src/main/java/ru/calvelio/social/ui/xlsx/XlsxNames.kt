package ru.calvelio.social.ui.xlsx

import java.math.BigDecimal

/** Имя колонки по номеру с 1: 1 → "A", 27 → "AA". */
internal fun columnName(col: Int): String {
    require(col >= 1) { "Колонки начинаются с 1" }
    val sb = StringBuilder()
    var n = col
    while (n > 0) {
        val rem = (n - 1) % 26
        sb.append('A' + rem)
        n = (n - 1) / 26
    }
    return sb.reverse().toString()
}

/** Адрес ячейки: (3, 2) → "B3". */
internal fun cellName(row: Int, col: Int): String = columnName(col) + row

/** Разбирает адрес ячейки в пару (строка, колонка): "B3" → (3, 2); знаки "$" пропускаются. */
internal fun parseCellName(ref: String): Pair<Int, Int> {
    val clean = ref.trim().replace("$", "").uppercase()
    val letters = clean.takeWhile { it in 'A'..'Z' }
    var col = 0
    for (char in letters) col = col * 26 + (char - 'A' + 1)
    val row = clean.drop(letters.length).toIntOrNull() ?: 0
    return row to col
}

/** Экранирует текст для XML и убирает управляющие символы, недопустимые в XML 1.0. */
internal fun escapeXml(s: String): String = buildString(s.length) {
    for (ch in s) {
        when (ch) {
            '&' -> append("&amp;")
            '<' -> append("&lt;")
            '>' -> append("&gt;")
            '"' -> append("&quot;")
            '\'' -> append("&apos;")
            '\t', '\n', '\r' -> append(ch)
            else -> if (ch >= ' ' && ch != '\uFFFE' && ch != '\uFFFF') append(ch)
        }
    }
}

/** Число без лишних нулей и с точкой независимо от локали: 15.0 → "15", 8.43 → "8.43". */
internal fun formatDouble(d: Double): String =
    BigDecimal.valueOf(d).stripTrailingZeros().toPlainString()
