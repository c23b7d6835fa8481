package ru.calvelio.social.data.db.entity

/**
 * districtId is required here, unlike the nullable districtId in AssignmentEntity.
 */
data class DepartmentEntity(
    val id: String,
    val districtId: String,
    val name: String,
    val active: Boolean,
    val createdAt: Long,
    val updatedAt: Long
)
