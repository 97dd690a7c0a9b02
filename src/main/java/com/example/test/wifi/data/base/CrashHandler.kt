/*
 * Process-wide uncaught-exception handler: on a crash it shows a Toast with a text summary of the
 * exception, waits two seconds, then ends the process. The handler is installed as the default in
 * init, so the first getInstance call puts it in place. The summary consists of a header with the
 * current time and the info entries, then the exception class, its message, and one block per
 * stack frame. The Toast runs on a new thread that prepares its own Looper, since the crashing
 * thread may have none.
 */
package com.example.test.wifi.data.base

import android.content.Context
import android.graphics.Color
import android.os.Looper
import android.widget.TextView
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.system.exitProcess

class CrashHandler private constructor(private val mContext: Context) : Thread.UncaughtExceptionHandler {
    /**
     * LinkedHashMap keeps insertion order, so header lines print in the order entries were added.
     */
    private val info: MutableMap<String, String> = LinkedHashMap()
    private val mDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    // 当前类的实例
    companion object {
        private var instance: CrashHandler? = null

        // The first call builds the instance, which replaces the default handler; later calls
        // return that same instance and ignore their context.
        fun getInstance(context: Context): CrashHandler {
            if (instance == null) {
                synchronized(CrashHandler::class) {
                    instance = CrashHandler(context)
                }
            }
            return instance!!
        }
    }

    init {
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        handleException(e)
        try {
            // The pause gives the toast thread time to show the message before exitProcess ends
            // the process; an interrupt simply skips the rest of the wait.
            Thread.sleep(2000)
        } catch (ie: Exception) {
        }
        exitProcess(0)
    }

    private fun handleException(e: Throwable) {
        // 使用 Toast 显示异常信息 只能在主线程，需要增加
        // 如果在子线程中唤醒 Toast，那么就必须先调用 Looper.prepare(), 最后调用 Looper.loop();
        // 前者的作用是初始化 Looper，后者的作用是开启消息循环
        object : Thread() {
            override fun run() {
                Looper.prepare()
                val logSummary = getLogSummary(e)
                // The default toast view is replaced by a TextView with white text holding the
                // summary.
                val toast = Toast.makeText(mContext, "", Toast.LENGTH_LONG)
                val tv = TextView(mContext)
                tv.setTextColor(Color.WHITE)
                tv.text = logSummary
                toast.view = tv
                toast.show()
                // loop blocks this thread, so it keeps running until the process exits.
                Looper.loop()
            }
        }.start()
    }

    /**
     * 获得日志头信息
     */
    private fun getLogHeader(): StringBuffer {
        val buffer = StringBuffer()
        buffer.append(">>>>" + "时间: " + mDateFormat.format(Date()) + "\n")
        for ((key, value) in info.entries) {
            buffer.append("$key: $value\n")
        }
        return buffer
    }

    /**
     * 获得日志摘要信息
     */
    private fun getLogSummary(e: Throwable): String {
        val buffer = getLogHeader()
        buffer.append("\n")
        buffer.append("异常类: " + e.javaClass + "\n")
        buffer.append("异常信息: " + e.message + "\n\n")
        val stackTrace: Array<StackTraceElement> = e.stackTrace
        // Frames are numbered from 1 in the output, so stackTrace[0] prints as "堆栈追踪 1".
        for (i in stackTrace.indices) {
            val traceElement: StackTraceElement = stackTrace[i]
            buffer.append("****堆栈追踪 ${i + 1}\n")
            buffer.append("类名: ${traceElement.className}\n")
            buffer.append("方法: ${traceElement.methodName}\n")
            buffer.append("文件: ${traceElement.fileName}\n")
            buffer.append("行数: ${traceElement.lineNumber}\n\n")
        }
        // trim drops the trailing blank line left after the last frame.
        return buffer.toString().trim()
    }

}
