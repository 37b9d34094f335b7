/*
 * Checks the app's crash handler end to end: the instance Host exposes must be the singleton, and
 * one uncaught exception produces a toast and a report in files/exception.txt.
 */
package app.crash

import android.os.Build
import host.Host
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The crash log: MainApplication's handler writes files/exception.txt, shows a toast and ends the process. */
@RunWith(RobolectricTestRunner::class)
class CrashHandlerTest {
    @Test
    fun anUncaughtExceptionWritesTheReportShowsTheToastAndExits() {
        val host = Host()
        // Assert that the handler the host reaches is the singleton, so the report comes from the
        // handler under test.
        assertSame(CrashHandler.instance, host.crashHandler)
        // host.crash raises an IllegalStateException with the message boom and answers 0.
        assertEquals(0, host.crash("boom"))
        assertEquals("出现未知异常，即将退出程序", ShadowToast.getTextOfLatestToast())
        val text = File(host.activity.filesDir, "exception.txt").readText()
        assertTrue(text, text.startsWith("date time: "))
        assertTrue(text, text.contains("model: ${Build.MODEL}\n") && text.contains("sdk: ${Build.VERSION.SDK_INT}\n"))
        assertTrue(text, text.contains("exception class: class java.lang.IllegalStateException\nexception message: boom\n"))
        // The report names the class the exception was thrown from, here host.Host.
        assertTrue(text, text.contains("className: host.Host"))
    }
}
