/*
 * Sends the element's id under the key "fft" to the event sink of each registered channel,
 * skipping channels whose sink is null.
 */
package app.audio

import app.timeline.OverlayItem

class FftEmitter(
    private val element: OverlayItem,
) {
    fun emit() {
        PcmTrackManager.eventChannels.forEach { item ->
            item.plugin.eventSink?.success(
                mapOf(FFT_EMIT_EVENT_KEY to element.id),
            )
        }
    }

    private companion object {
        const val FFT_EMIT_EVENT_KEY = "fft"
    }
}
