// Stand-ins for ExoPlayer RTSP's client, message utilities, headers, request, exceptions and parsers: only what TaskRunner kind 9 uses; no behaviour.
package exoplayer

import android.net.Uri
import android.util.SparseArray
import java.util.regex.Pattern

class RtspClient {
    @JvmField var rtspState = 0
    @JvmField val sessionInfoListener = SessionInfoListener()
    @JvmField var uri: Uri? = null
    @JvmField var rtspAuthUserInfo: Any? = null
    @JvmField var sessionId: String? = null
    @JvmField var receivedAuthorizationRequest = false
    lateinit var rtspAuthenticationInfo: AuthenticationInfo
    @JvmField val messageSender = MessageSender()
    @JvmField var userAgent: String? = null
    @JvmField val messageChannel = MessageChannel()

    class SessionInfoListener {
        fun onSessionTimelineRequestFailed(message: String, cause: Throwable?) {}
    }

    class AuthenticationInfo {
        var authenticationMechanism = 0
    }

    class MessageSender {
        var cSeq = 0
        var client: Any? = null

        fun sendOptionsRequest(uri: Uri?, sessionId: String?) {}

        fun retryLastRequest() {}
    }

    class MessageChannel {
        /**
         * This stub sends nothing, unlike ExoPlayer's RTSP message channel, which writes the
         * message lines to the connection.
         */
        fun send(message: List<*>) {}
    }

    companion object {
        fun logMessage(client: RtspClient, message: List<*>) {}

        fun pendingRequestsOf(client: RtspClient): SparseArray<Any?> = throw UnsupportedOperationException()

        fun dispatchRtspError(client: RtspClient, error: Throwable) {}

        fun messageSenderOf(client: RtspClient): MessageSender = throw UnsupportedOperationException()

        fun uriOf(client: RtspClient): Uri? = null
    }
}

object RtspMessageUtil {
    lateinit var requestLinePattern: Pattern
    lateinit var statusLinePattern: Pattern
    lateinit var crlf: String

    fun parseMethodString(method: String): Any? = null

    fun parsePublicHeader(header: String?): Any? = null

    fun toMethodString(method: Int): String = throw UnsupportedOperationException()

    fun parseWwwAuthenticateHeader(header: String): RtspClient.AuthenticationInfo = throw UnsupportedOperationException()

    fun removeUserInfo(uri: Uri): Uri = throw UnsupportedOperationException()

    fun parseUserInfo(uri: Uri): Any? = null

    fun parseSessionHeader(header: String): Long = 0L
}

class RtspHeaders(builder: RtspHeadersBuilder) {
    /**
     * This stub always throws, whereas ExoPlayer returns the header's first value, or null when
     * the header is absent.
     */
    fun get(name: String): String = throw UnsupportedOperationException()

    fun values(name: String): List<String> = throw UnsupportedOperationException()

    fun asMultiMap(): Multimap = throw UnsupportedOperationException()

    class Multimap {
        fun keySet(): KeySet = throw UnsupportedOperationException()

        fun get(name: String): List<String> = throw UnsupportedOperationException()
    }

    class KeySet {
        fun iterator(): Iterator<Any?> = throw UnsupportedOperationException()
    }
}

class RtspRequest {
    var method = 0
    lateinit var headers: RtspHeaders
}

class RtspUdpUnsupportedTransportException(message: String) : Exception(message)

object SessionDescriptionParser {
    /**
     * This stub gives null, whereas ExoPlayer parses the SDP text into a session description and
     * throws on malformed input.
     */
    fun parse(sdp: String): Any? = null
}

object RtspSessionTiming {
    val DEFAULT: Any? = null

    fun parseTiming(range: String): Any? = null
}

object RtspTrackTiming {
    fun parseTrackTiming(uri: Uri?, rtpInfo: String): Any? = null
}
