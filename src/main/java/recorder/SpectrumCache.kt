package recorder

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** The spectra of the spectrum recordings by file path, and the transform that gives them. */
class SpectrumCache {
    val spectrums = HashMap<String, List<Double>>()

    companion object {
        val instance by lazy { SpectrumCache() }

        /**
         * The magnitude spectrum of one read of 16-bit little-endian stereo PCM: the channels are
         * averaged to n frames, and value k is |X(k)| / size of their discrete Fourier transform
         * over size = max(n, 256) points (zero-padded), for k < size / 2, so there are at least 128.
         */
        fun computeSpectrum(data: ByteArray): DoubleArray {
            val shorts = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
            val frames = DoubleArray(shorts.remaining() / 2) { (shorts[2 * it] + shorts[2 * it + 1]) / 65536.0 }
            val size = maxOf(frames.size, 256)
            return DoubleArray(size / 2) { k ->
                var re = 0.0
                var im = 0.0
                for (t in frames.indices) {
                    val angle = 2 * PI * k * t / size
                    re += frames[t] * cos(angle)
                    im -= frames[t] * sin(angle)
                }
                sqrt(re * re + im * im) / size
            }
        }
    }
}
