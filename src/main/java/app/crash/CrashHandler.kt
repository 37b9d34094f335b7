/*
 * Becomes the process-wide uncaught exception handler as soon as an instance is built, and gathers
 * device fields for crash reports. On a crash it hands the throwable to a TaskRunner on a new
 * thread, waits two seconds, then ends the process with status 0.
 */
package app.crash

import android.os.Build
import app.task.TaskRunner
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.system.exitProcess

// ======================== Uncaught Exception Handler ========================
class CrashHandler : Thread.UncaughtExceptionHandler {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    val deviceInfos = mutableMapOf<Any, Any>()

    companion object {
        var instance: CrashHandler? = null
    }

    init {
        // 将当前实例设为系统默认的异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this)
        // The device infos that the report lists.
        deviceInfos["model"] = Build.MODEL
        deviceInfos["brand"] = Build.BRAND
        deviceInfos["hardware"] = Build.HARDWARE
        deviceInfos["manufacturer"] = Build.MANUFACTURER
        deviceInfos["release"] = Build.VERSION.RELEASE
        deviceInfos["sdk"] = Build.VERSION.SDK_INT
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        // 处理异常
        Thread(TaskRunner(16, this, e)).start()

        // 处理完异常，等待一会儿退出程序
        try {
            // The sleep is all the time the TaskRunner thread gets, because exitProcess follows
            // either way.
            Thread.sleep(2000)
        } catch (ex: Exception) {
            // Ignore
        }
        exitProcess(0)
    }
}
