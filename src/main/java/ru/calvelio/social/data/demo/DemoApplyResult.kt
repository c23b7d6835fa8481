/*
 * Tallies of recipients created or reused, entries added or skipped, credits added, plus warning
 * texts.
 */
package ru.calvelio.social.data.demo

data class DemoApplyResult(
    val recipientsCreated: Int,
    val recipientsReused: Int,
    val entriesAdded: Int,
    val entriesSkipped: Int,
    val creditsAdded: Int,
    val warnings: List<String>,
)
