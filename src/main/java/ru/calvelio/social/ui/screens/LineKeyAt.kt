package ru.calvelio.social.ui.screens

/** Универсальный `key` для items: passthrough к переданному [key] по индексу. */
internal class LineKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    /**
     * Index must be in range; returned keys must be unique.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
