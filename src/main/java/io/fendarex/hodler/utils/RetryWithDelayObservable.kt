/*
 * Handler for retryWhen that turns each upstream error into a timer, which resubscribes after
 * delayMillis until the retries run out. retryCount is instance state, reset whenever the attempts
 * stream is subscribed.
 */
package io.fendarex.hodler.utils

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

class RetryWithDelayObservable(
    private val delayMillis: Long,
    private val maxRetries: Int
) : Function<Observable<Throwable>, ObservableSource<Any>> {

    private var retryCount: Int = 0

    override fun apply(attempts: Observable<Throwable>): ObservableSource<Any> {
        return attempts.doOnSubscribe { retryCount = 0 }
            .flatMap { throwable ->
                // -1 means retry without limit
                if (maxRetries != -1 && ++retryCount > maxRetries) {
                    // With maxRetries 2, errors one and two get timers; the third raises the count
                    // to 3 and this error ends the stream.
                    return@flatMap Observable.error<Any>(throwable)
                }

                Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
            }
    }
}
