/*
 * Immutable pair of a worker identifier and a full-name string.
 */
package ru.calvelio.social.data.profile

data class LocalProfile(
    val workerId: String,
    val fio: String
)
