package app.render

/** What VideoFrameProcessor runs over each frame. */
interface FrameProcessor
