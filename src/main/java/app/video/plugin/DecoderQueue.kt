/*
 * Holds decoders in order, with the head taken as the current decoder.
 */
package app.video.plugin

import java.util.LinkedList

class DecoderQueue: LinkedList<VideoDecoder>() {

    fun currentDecoder(): VideoDecoder {
        return peekFirst()
    }
}
