/*
 * Declares three horizontal alignment constants: left, center and right.
 */
package ru.calvelio.social.ui.xlsx

enum class XlsxAlign { LEFT, CENTER, RIGHT }
