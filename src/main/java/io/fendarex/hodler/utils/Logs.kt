package io.fendarex.hodler.utils

import com.bugfender.sdk.Bugfender
import timber.log.Timber

object Logs {

    /**
     * The message is prefixed with the caller's simple class name. For example, caller of class Foo
     * and msg "start" give "Foo.start", which is logged as "AlertsService.Foo.start" when there is
     * no exception.
     */
    fun logAlerts(caller: Any, msg: String, e: Throwable? = null) = "${caller.javaClass.simpleName}.$msg".let { logMsg ->
        if (e != null) {
            // Timber is called only when at least one tree is planted.
            if (Timber.treeCount() > 0) Timber.e(e, logMsg)
        } else {
            if (Timber.treeCount() > 0) Timber.d("AlertsService.$logMsg")
        }
    }

    fun logNewsNotifications(caller: Any, msg: String, e: Throwable? = null) = "${caller.javaClass.simpleName}.$msg".let { logMsg ->
        if (e != null) {
            if (Timber.treeCount() > 0) Timber.e(e, logMsg)
        } else {
            if (Timber.treeCount() > 0) Timber.d("NewsNotifications.$logMsg")
        }
    }

    fun logHodlerApi(caller: Any, msg: String, e: Throwable? = null) = "${caller.javaClass.simpleName}.$msg".let { logMsg ->
        if (e != null) {
            if (Timber.treeCount() > 0) Timber.e(e, logMsg)
        } else {
            if (Timber.treeCount() > 0) Timber.d("HodlerApi.$logMsg")
        }
        Bugfender.d("HodlerApi", logMsg)
    }

    /**
     * Logged as "Foo.start" for caller of class Foo and msg "start".
     */
    fun log(caller: Any, msg: String) = "${caller.javaClass.simpleName}.$msg".let { logMsg ->
        if (Timber.treeCount() > 0) Timber.d(logMsg)
    }

    /**
     * caller may be null, and the prefix then reads "null.", as in "null.start".
     */
    fun logError(caller: Any?, msg: String, e: Throwable? = null) = "${caller?.javaClass?.simpleName}.$msg".let { logMsg ->
        if (e != null) {
            if (Timber.treeCount() > 0) Timber.e(e, logMsg)
        } else {
            if (Timber.treeCount() > 0) Timber.e(logMsg)
        }
        Bugfender.e("Error", logMsg)
    }
}
