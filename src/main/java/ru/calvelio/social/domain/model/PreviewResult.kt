package ru.calvelio.social.domain.model

/** Calculation result for the preview. */
data class PreviewResult(
    val calculation: EntryCalculation,
    /** Whether the calculation has above-norm quantity. */
    val hasAboveNorm: Boolean,
)
