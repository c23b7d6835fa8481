package ru.calvelio.social.ui.screens

/**
 * Дефолтный `contentType` для items визитов: `null` для любого элемента.
 */
internal object VisitNoContentType : Function1<Any?, Any?> {
    /**
     * Returning null puts every visit item into one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
