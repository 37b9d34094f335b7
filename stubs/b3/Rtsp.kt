// Stand-ins for ExoPlayer RTSP's client, message utilities, headers, request, exceptions and parsers: only what TaskRunner kind 9 uses; no behaviour.
package b3

import android.net.Uri
import android.util.SparseArray
import java.util.regex.Pattern

class m_2 {
    @JvmField var F = 0
    @JvmField val a = Listener()
    @JvmField var z: Uri? = null
    @JvmField var B: Any? = null
    @JvmField var C: String? = null
    @JvmField var H = false
    lateinit var E: AuthInfo
    @JvmField val y = Sender()
    @JvmField var c: String? = null
    @JvmField val A = Channel()

    class Listener {
        fun L(message: String, cause: Throwable?) {}
    }

    class AuthInfo {
        var b = 0
    }

    class Sender {
        var a = 0
        var c: Any? = null

        fun A(uri: Uri?, sessionId: String?) {}

        fun z() {}
    }

    class Channel {
        fun s(message: List<*>) {}
    }

    companion object {
        fun C(client: m_2, message: List<*>) {}

        fun B(client: m_2): SparseArray<Any?> = throw UnsupportedOperationException()

        fun A(client: m_2, error: Throwable) {}

        fun k(client: m_2): Sender = throw UnsupportedOperationException()

        fun s(client: m_2): Uri? = null
    }
}

object y_2 {
    lateinit var a: Pattern
    lateinit var b: Pattern
    lateinit var h: String

    fun a(method: String): Any? = null

    fun b(header: String?): Any? = null

    fun h(method: Int): String = throw UnsupportedOperationException()

    fun e(header: String): m_2.AuthInfo = throw UnsupportedOperationException()

    fun f(uri: Uri): Uri = throw UnsupportedOperationException()

    fun d(uri: Uri): Any? = null

    fun c(header: String): Long = 0L
}

class n_2(builder: A.A_2) {
    fun c(name: String): String = throw UnsupportedOperationException()

    fun d(name: String): List<String> = throw UnsupportedOperationException()

    fun a(): Multimap = throw UnsupportedOperationException()

    class Multimap {
        fun h(): Multimap = this

        fun g_3(): Iterator<Any?> = throw UnsupportedOperationException()

        fun g(name: String): List<String> = throw UnsupportedOperationException()
    }
}

class z {
    var b = 0
    lateinit var c: n_2
}

class s_2(message: String) : Exception(message)

object E_2 {
    fun a(sdp: String): Any? = null
}

object A_2 {
    val c: Any? = null

    fun a(range: String): Any? = null
}

object B_2 {
    fun a(uri: Uri?, rtpInfo: String): Any? = null
}
