/*
 * Names the two assignment kinds, PRIMARY and SUBSTITUTE, as an enum.
 */
package ru.calvelio.social.domain.model

enum class AssignmentType { PRIMARY, SUBSTITUTE }
