/*
 * Inclusive merge bounds; rowFrom and colFrom give the top-left anchor cell.
 */
package ru.calvelio.social.ui.xlsx

data class XlsxMerge(val rowFrom: Int, val colFrom: Int, val rowTo: Int, val colTo: Int)
