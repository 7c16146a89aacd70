package io.fendarex.hodler.extensions

import com.jakewharton.rxrelay2.Relay
import io.fendarex.hodler.utils.RetryWithDelaySingle
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Retries of timeoutWithRetry and withRetryTimeout.
 */
private const val TIMEOUT_RETRIES = 2

/**
 * The request runs on io and its result arrives on the main thread, where Realm async
 * transactions and views may follow.
 */
fun <T> Single<T>.applySchedulers(): Single<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.applyIoSchedulers(): Single<T> = applySchedulers()

fun <T> Single<T>.applyNetworkSchedulers(): Single<T> = applySchedulers()

fun <T> Single<T>.asSingle(): Single<T> = applySchedulers()

fun <T> Observable<T>.applyMainThreadSchedulers(): Observable<T> =
        observeOn(AndroidSchedulers.mainThread())

/**
 * Each error waits delayMillis and resubscribes; -1 retries without limit.
 */
fun <T> Single<T>.retryWithDelay(delayMillis: Long, maxRetries: Int = -1): Single<T> =
        retryWhen(RetryWithDelaySingle(delayMillis, maxRetries))

/**
 * Retries every delayMillis until it succeeds.
 */
fun <T> Single<T>.withRetry(delayMillis: Long): Single<T> = retryWithDelay(delayMillis)

fun <T> Single<T>.withTimeout(timeoutMillis: Long): Single<T> =
        timeout(timeoutMillis, TimeUnit.MILLISECONDS)

/**
 * Each attempt gets timeoutMillis; a failed attempt is made again up to retries times.
 */
fun <T> Single<T>.withTimeout(timeoutMillis: Long, retries: Int): Single<T> =
        withTimeout(timeoutMillis).retry(retries.toLong())

/**
 * A spell of timeoutMillis without an item resubscribes instead of failing, so a long-lived stream
 * of user picks is not ended by idling.
 */
fun <T> Observable<T>.withTimeout(timeoutMillis: Long): Observable<T> =
        timeout(timeoutMillis, TimeUnit.MILLISECONDS).retry()

@JvmName("withTimeoutOf")
fun <T> withTimeout(source: Observable<T>, timeoutMillis: Long): Observable<T> =
        source.withTimeout(timeoutMillis)

@JvmName("withTimeoutOf")
fun <T> withTimeout(source: Single<T>, timeoutMillis: Long): Single<T> =
        source.withTimeout(timeoutMillis)

fun <T> Single<T>.timeoutWithRetry(timeoutMillis: Long): Single<T> =
        withTimeout(timeoutMillis, TIMEOUT_RETRIES).observeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.withRetryTimeout(timeoutMillis: Long): Single<T> = timeoutWithRetry(timeoutMillis)

/**
 * Limits the whole request, retries included, to timeoutMillis.
 */
fun <T> Single<T>.timeoutWithLimit(timeoutMillis: Long): Single<T> = withTimeout(timeoutMillis)

/**
 * Subscribes again periodMillis after each completion.
 */
fun <T> Observable<T>.pollEvery(periodMillis: Long): Observable<T> =
        repeatWhen { completions -> completions.delay(periodMillis, TimeUnit.MILLISECONDS) }

fun <T : Any> Relay<T>.emit(value: T) = accept(value)

fun <T : Any> Relay<T>.pushValue(value: T) = accept(value)

operator fun CompositeDisposable.plusAssign(disposable: Disposable) {
    add(disposable)
}

fun CompositeDisposable.addDisposable(disposable: Disposable) {
    add(disposable)
}
