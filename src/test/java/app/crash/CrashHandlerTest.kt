package app.crash

import android.os.Build
import android.os.Environment
import host.Host
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** The crash log: MainApplication's handler writes files/exception.txt, shows a toast and ends the process. */
@RunWith(RobolectricTestRunner::class)
class CrashHandlerTest {
    @Test
    @Suppress("DEPRECATION")
    fun anUncaughtExceptionWritesTheReportShowsTheToastAndExits() {
        val installed = Thread.getDefaultUncaughtExceptionHandler()
        assertSame(CrashHandler.instance, installed)
        val host = Host() // resets the default handler for the other tests; this one puts the app's back
        val report = File(host.activity.filesDir, "exception.txt")
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED) // the report is written only then
        val exitStatus = AtomicInteger(-1)
        val security = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission) {}
            override fun checkExit(status: Int) {
                exitStatus.set(status)
                throw SecurityException("exit blocked by the test")
            }
        })
        try {
            Thread.setDefaultUncaughtExceptionHandler(installed)
            Thread({ throw IllegalStateException("boom") }, "crashing").start()
            host.pumpUntil(10_000) { exitStatus.get() >= 0 && report.length() > 0 }
        } finally {
            System.setSecurityManager(security)
            Thread.setDefaultUncaughtExceptionHandler(null)
        }
        assertEquals(0, exitStatus.get())
        assertEquals("出现未知异常，即将退出程序", ShadowToast.getTextOfLatestToast())
        val text = report.readText()
        assertTrue(text, text.startsWith("date time: "))
        assertTrue(text, text.contains("model: ${Build.MODEL}\n") && text.contains("sdk: ${Build.VERSION.SDK_INT}\n"))
        assertTrue(text, text.contains("exception class: class java.lang.IllegalStateException\nexception message: boom\n"))
        assertTrue(text, text.contains("className: app.crash.CrashHandlerTest"))
    }
}
