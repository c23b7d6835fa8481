/*
 * Stateless function object that returns null on every call.
 */
package ru.calvelio.social.data.repo

internal object NullSupplier : () -> Nothing?
{
	override fun invoke()
	= null
}
