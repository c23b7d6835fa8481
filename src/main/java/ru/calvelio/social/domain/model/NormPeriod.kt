/*
 * Defines the span, DAY, WEEK or MONTH, that an entry's normPeriod names.
 */
package ru.calvelio.social.domain.model

enum class NormPeriod { DAY, WEEK, MONTH }
