/*
 * Formats cent counts as ru-RU two-decimal strings and parses typed amounts back into rounded
 * cents.
 */
package ru.calvelio.social.util

import java.util.Locale

object Money {
  private val locale = Locale("ru", "RU")

  fun format(cents: Long): String =
      String.format(locale, "%.2f", cents / 100.0)

  fun formatRub(cents: Long): String = format(cents) + " ₽"

  fun parseToCents(text: String): Long? {
    // Accepts a decimal comma: "1,5" becomes 1.5, giving 150.
    val normalized = text.replace(',', '.').trim()
    if (normalized.isEmpty()) return null
    val d = normalized.toDoubleOrNull() ?: return null
    return Math.round(d * 100.0)
  }
}
