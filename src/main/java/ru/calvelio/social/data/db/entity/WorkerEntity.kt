package ru.calvelio.social.data.db.entity

/** Справочник работников. */
data class WorkerEntity(
    val id: String,
    val fio: String,
    val active: Boolean = true,
    val departmentId: String? = null,
    val position: String? = null,
    val phone: String? = null,
)
