package ru.calvelio.social.ui.screens

/**
 * Универсальный `key` для items: применяет переданный [key] к элементу по индексу.
 *
 * @property key лямбда ключевой функции элемента (переданная вызывающим).
 * @property items список элементов, к которым применяется [key].
 */
internal class VisitKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    /**
     * Index must lie within items; Compose requires returned keys to be unique.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
