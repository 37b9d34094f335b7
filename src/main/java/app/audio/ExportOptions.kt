package app.audio

import io.flutter.plugin.common.MethodChannel

/** What a chat video's export carries to its upload: where it goes and whom to answer. */
class ExportOptions(
    val plugin: OssPlugin,
    val chatId: String,
    val video: Map<String, Any>,
    val videoKey: String,
    val outputPath: String,
    val result: MethodChannel.Result,
    val tokenJson: Map<String, Any?>,
)
