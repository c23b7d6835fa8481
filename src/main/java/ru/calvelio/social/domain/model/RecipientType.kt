package ru.calvelio.social.domain.model

/** Категория получателя услуги. */
enum class RecipientType { FREE, PAID }
