/*
 * Flowable counterpart of RetryWithDelayObservable, matching the Function shape that
 * Single.retryWhen expects. The delay, the limit and the reset of retryCount on subscription work
 * the same way.
 */
package io.fendarex.hodler.utils

import io.reactivex.Flowable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit
import org.reactivestreams.Publisher

class RetryWithDelaySingle(
    private val delayMillis: Long,
    private val maxRetries: Int
) : Function<Flowable<Throwable>, Publisher<Any>> {

    private var retryCount: Int = 0

    override fun apply(attempts: Flowable<Throwable>): Publisher<Any> {
        return attempts.doOnSubscribe { retryCount = 0 }
            .flatMap { throwable ->
                // -1 means retry without limit
                if (maxRetries != -1 && ++retryCount > maxRetries) {
                    // Returning an error Publisher instead of a timer stops resubscription and
                    // passes the last throwable downstream.
                    return@flatMap Flowable.error<Any>(throwable)
                }

                Flowable.timer(delayMillis, TimeUnit.MILLISECONDS)
            }
    }
}
