package app.audio

import io.flutter.plugin.common.MethodChannel.Result as MethodResult

/** What a chat video's export carries to its upload: where it goes and whom to answer. */
class ExportOptions(
    val session: OssPlugin,
    val chatId: String,
    val extras: Map<String, Any>,
    val videoKey: String,
    val outputPath: String,
    val continuation: MethodResult,
    val options: Map<String, Any?>,
)
