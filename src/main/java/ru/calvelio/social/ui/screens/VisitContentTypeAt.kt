package ru.calvelio.social.ui.screens

/**
 * Универсальный `contentType` для items: passthrough к переданному [contentType] по индексу.
 */
internal class VisitContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    /**
     * Items with equal content types may reuse each other's compositions.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
