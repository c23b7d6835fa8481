/*
 * Defines two input kinds, COUNT and METERS, as a closed set.
 */
package ru.calvelio.social.domain.model

enum class InputType { COUNT, METERS }
