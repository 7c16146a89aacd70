package io.fendarex.hodler.utils

import com.bugfender.sdk.Bugfender
import timber.log.Timber

object Logs {

    /**
     * The message is prefixed with the caller's simple class name. For example, obj of class Foo
     * and msg "start" give "Foo.start", which is logged as "AlertsService.Foo.start" when there is
     * no exception.
     */
    fun logAlerts(obj: Any, msg: String, e: Throwable? = null) = "${obj.javaClass.simpleName}.$msg".let { logMsg ->
        if (e != null) {
            // Timber is called only when at least one tree is planted.
            if (Timber.treeCount() > 0) Timber.e(e, logMsg)
        } else {
            if (Timber.treeCount() > 0) Timber.d("AlertsService.$logMsg")
        }
    }

    fun logNewsNotifications(obj: Any, msg: String, e: Throwable? = null) = "${obj.javaClass.simpleName}.$msg".let { logMsg ->
        if (e != null) {
            if (Timber.treeCount() > 0) Timber.e(e, logMsg)
        } else {
            if (Timber.treeCount() > 0) Timber.d("NewsNotifications.$logMsg")
        }
    }

    fun logHodlerApi(obj: Any, msg: String, e: Throwable? = null) = "${obj.javaClass.simpleName}.$msg".let { logMsg ->
        if (e != null) {
            if (Timber.treeCount() > 0) Timber.e(e, logMsg)
        } else {
            if (Timber.treeCount() > 0) Timber.d("HodlerApi.$logMsg")
        }
        Bugfender.d("HodlerApi", logMsg)
    }

    /**
     * Logged as "Foo.start" for obj of class Foo and msg "start".
     */
    fun log(obj: Any, msg: String) = "${obj.javaClass.simpleName}.$msg".let { logMsg ->
        if (Timber.treeCount() > 0) Timber.d(logMsg)
    }

    /**
     * obj may be null, and the prefix then reads "null.", as in "null.start".
     */
    fun logError(obj: Any?, msg: String, e: Throwable? = null) = "${obj?.javaClass?.simpleName}.$msg".let { logMsg ->
        if (e != null) {
            if (Timber.treeCount() > 0) Timber.e(e, logMsg)
        } else {
            if (Timber.treeCount() > 0) Timber.e(logMsg)
        }
        Bugfender.e("Error", logMsg)
    }
}
