package ru.calvelio.social.data.db.entity

/**
 * Same active flag and Long timestamps as DepartmentEntity, but with no parent id.
 */
data class DistrictEntity(
    val id: String,
    val name: String,
    val active: Boolean,
    val createdAt: Long,
    val updatedAt: Long
)
