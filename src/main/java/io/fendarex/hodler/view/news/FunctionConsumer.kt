/*
 * Wraps a Kotlin function as an RxJava Consumer, passing each value to it.
 */
package io.fendarex.hodler.view.news

import io.reactivex.functions.Consumer

internal class FunctionConsumer<T>(private val function: (T) -> Unit) : Consumer<T> {
    override fun accept(t: T) = function(t)
}
