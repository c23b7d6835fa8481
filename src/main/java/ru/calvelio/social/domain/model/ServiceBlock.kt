package ru.calvelio.social.domain.model

/**
 * Блок услуг в тарификации.
 *  SOCIAL — социально-бытовые услуги.
 *  ADDITIONAL — дополнительные услуги.
 */
enum class ServiceBlock { SOCIAL, ADDITIONAL }
