package ru.calvelio.social.ui.screens

/** Универсальный `contentType` для items: passthrough к переданному [contentType] по индексу. */
internal class LineContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    /**
     * Lines sharing a content type may reuse each other's compositions.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
