/*
 * Sends SDK log messages to android.util.Log at one of five levels, but only when the caller
 * passes isVerbose as true. The per-level helpers default that flag to SHOW_ALL_LOGS. Every public
 * call goes through log except the single-argument e, which writes an error under TAG whatever the
 * flag is.
 */
package io.voodoo.ads.sdk.shared

object Logger {
    private const val VERBOSE = 1
    private const val DEV = 2
    private const val INFO = 3
    private const val WARNING = 4
    private const val ERROR = 5
    private var SHOW_ALL_LOGS = false
    const val TAG = "io.voodooads.sdk"

    operator fun invoke(tag: String, msg: String, level: Int, isVerbose: Boolean = false) {
        log(tag, msg, level, isVerbose)
    }

    /**
     * An empty ERROR message is replaced before the blank check runs. So "" at ERROR still prints
     * the default text, while "  " at ERROR is dropped by the isNotBlank test.
     */
    private fun log(tag: String, msg: String, level: Int, isVerbose: Boolean = false) {
        var msg = msg
        if (level == ERROR && msg.isEmpty()) {
            msg = "An unknown error has occurred"
        }
        if (isVerbose && msg.isNotBlank()) {
            // Through invoke, any level outside 1 to 5 falls through to debug output.
            when (level) {
                VERBOSE -> android.util.Log.v(tag, msg)
                DEV -> android.util.Log.d(tag, msg)
                INFO -> android.util.Log.i(tag, msg)
                WARNING -> android.util.Log.w(tag, msg)
                ERROR -> android.util.Log.e(tag, msg)
                else -> android.util.Log.d(tag, msg)
            }
        }
    }

    fun v(tag: String, msg: String, isVerbose: Boolean = SHOW_ALL_LOGS) {
        log(tag, msg, VERBOSE, isVerbose)
    }

    fun d(tag: String, msg: String, isVerbose: Boolean = SHOW_ALL_LOGS) {
        log(tag, msg, DEV, isVerbose)
    }

    fun i(tag: String, msg: String, isVerbose: Boolean = SHOW_ALL_LOGS) {
        log(tag, msg, INFO, isVerbose)
    }

    fun w(msg: String, isVerbose: Boolean = SHOW_ALL_LOGS) {
        log(TAG, msg, WARNING, isVerbose)
    }

    fun e(tag: String, msg: String, isVerbose: Boolean = SHOW_ALL_LOGS) {
        log(tag, msg, ERROR, isVerbose)
    }

    /**
     * When the throwable has no message, toString is used instead, so the logged line still names
     * the exception class.
     */
    fun e(tag: String, throwable: Throwable, isVerbose: Boolean = SHOW_ALL_LOGS) {
        log(tag, throwable.message ?: throwable.toString(), ERROR, isVerbose)
    }

    fun e(msg: String) {
        if (msg.isNotBlank()) {
            android.util.Log.e(TAG, msg)
        }
    }
}
