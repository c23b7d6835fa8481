/*
 * Defines three price blocks, SOCIAL, ABOVE_NORM and ADDITIONAL, in this order.
 */
package ru.calvelio.social.domain.model

enum class PriceBlock { SOCIAL, ABOVE_NORM, ADDITIONAL }
