package app.video.plugin

import java.util.LinkedList

class DecoderQueue: LinkedList<VideoDecoder>() {

    /**
     * On an empty queue this throws instead of returning null.
     */
    fun currentDecoder(): VideoDecoder {
        return peekFirst()
    }

    override fun contains(element: VideoDecoder): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: VideoDecoder): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: VideoDecoder): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: VideoDecoder): Boolean {
        return super.remove(element)
    }
}
