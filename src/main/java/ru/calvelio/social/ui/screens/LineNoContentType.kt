package ru.calvelio.social.ui.screens

/**
 * Дефолтный `contentType` для items строк услуг: `null` для любого элемента, как в [VisitNoContentType].
 */
internal object LineNoContentType : Function1<Any?, Any?> {
    /**
     * Null gives every service line one common content type.
     */
    override fun invoke(item: Any?): Any? = null
}
