package io.fendarex.hodler.extensions

import android.content.SharedPreferences
import io.reactivex.Observable

/**
 * Emits getter() now when notifyFirst is set, then again each time key changes. The listener is
 * unregistered when the subscription is disposed.
 */
fun <T : Any> SharedPreferences.observePreference(key: String, getter: () -> T, notifyFirst: Boolean): Observable<T> =
        Observable.create { emitter ->
            // SharedPreferences keeps listeners weakly; the cancellable below holds this one.
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
                if (changedKey == key) emitter.onNext(getter())
            }
            if (notifyFirst) emitter.onNext(getter())
            registerOnSharedPreferenceChangeListener(listener)
            emitter.setCancellable { unregisterOnSharedPreferenceChangeListener(listener) }
        }

fun <T : Any> SharedPreferences.observePreference(key: String, getter: () -> T): Observable<T> =
        observePreference(key, getter, true)
