/*
 * Installs a process-wide uncaught-exception handler. It appends a timestamped stack trace and the
 * thread name to crash.log in the app's files directory, then passes the exception on to the
 * handler that was installed before it.
 */
package pw.calretec.app.books.utils

import pw.calretec.app.books.app.DateUtils
import pw.calretec.base.app.App
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter

/**
 * 崩溃日志: 未捕获的异常连同堆栈写入 files/crash.log, 再交给原来的处理器
 */
object WriteExUtlis {

    fun init() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Repeated init calls leave the chain as it is instead of wrapping this handler around
        // itself.
        if (previous is Handler) {
            return
        }
        Thread.setDefaultUncaughtExceptionHandler(Handler(previous))
    }

    private class Handler(val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, e: Throwable) {
            try {
                val trace = StringWriter().also { e.printStackTrace(PrintWriter(it)) }
                File(App.context!!.filesDir, "crash.log")
                    .appendText("${DateUtils.formatDate()} [${thread.name}]\n$trace\n")
            } finally {
                // This runs in finally, so the previous handler still runs even if writing the log
                // throws.
                previous?.uncaughtException(thread, e)
            }
        }
    }
}
