package host

import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pathprovider.PathProviderCodec
import pathprovider.PathType
import standin.ObjectStorageServer

/**
 * The host driver: starts the app under Robolectric and plays the JSON steps file named by the
 * system property "steps", printing each reply, error and event as one JSON line. "${files}" in
 * the steps stands for the app's files directory. Steps (one key each):
 * call {channel, method, args}, listen {channel, args}, message {channel, message} (a basic message in
 * the app's message codec; {"pathType": NAME} is a path_provider storage type), view {type, id, params},
 * snapshot {id, path, width, height}, image {path, width, height, orientation},
 * video {path, width, height, rotation, durationUs, size}, audio {path, durationMs, size}, wait ms,
 * oss bucket (starts the object-storage stand-in, points the "oss" settings at it and mounts the
 * storage that uploads need), objects bucket (prints the stored keys with their sizes),
 * clock ms (runs the main looper while moving the clock by ms, which timers and ExoPlayer go by),
 * row {uri, values} (inserts a MediaStore row), clip path (writes an MP4 that ExoPlayer plays, see
 * Host.makeClip), camera {id, facing, flash} (adds a camera; facing as CameraCharacteristics.LENS_FACING_*),
 * throw message (an uncaught exception on a new thread, the process's exit blocked: prints the exit
 * status asked for, the toast and files/exception.txt).
 */
@RunWith(RobolectricTestRunner::class)
class HostDriver {
    @Test
    fun play() {
        val host = Host()
        val files = host.activity.filesDir.path
        val steps = JSONArray(File(System.getProperty("steps")!!).readText().replace("\${files}", files))
        val views = HashMap<Int, android.view.View>()
        var server: ObjectStorageServer? = null
        for (i in 0 until steps.length()) {
            val step = steps.getJSONObject(i)
            val kind = step.keys().next()
            val out = JSONObject().put("step", i).put(kind, step.get(kind))
            when (kind) {
                "call", "listen" -> {
                    val s = step.getJSONObject(kind)
                    val args = plain(s.opt("args"))
                    val reply = if (kind == "call") host.call(s.getString("channel"), s.getString("method"), args)
                        else host.listen(s.getString("channel"), args)
                    when {
                        reply.timedOut -> out.put("timedOut", true)
                        reply.notImplemented -> out.put("notImplemented", true)
                        reply.code != null -> out.put("error", JSONObject().put("code", reply.code).put("message", reply.message))
                        else -> out.put("reply", json(reply.value))
                    }
                }
                "message" -> {
                    val s = step.getJSONObject(kind)
                    out.put("reply", json(host.message(s.getString("channel"), PathProviderCodec.INSTANCE, plain(s.opt("message")))))
                }
                "view" -> {
                    val s = step.getJSONObject(kind)
                    views[s.getInt("id")] = host.createView(s.getString("type"), s.getInt("id"), plain(s.opt("params"))).view
                    host.pumpUntil(0) { true }
                }
                "snapshot" -> {
                    val s = step.getJSONObject(kind)
                    host.snapshot(views[s.getInt("id")]!!, s.getInt("width"), s.getInt("height"), File(s.getString("path")))
                }
                "image" -> {
                    val s = step.getJSONObject(kind)
                    host.makeImage(File(s.getString("path")), s.getInt("width"), s.getInt("height"), s.optInt("orientation", 1))
                }
                "video" -> {
                    val s = step.getJSONObject(kind)
                    host.registerVideo(File(s.getString("path")), s.getInt("width"), s.getInt("height"),
                        s.optInt("rotation"), s.getLong("durationUs"), s.getInt("size"))
                }
                "audio" -> {
                    val s = step.getJSONObject(kind)
                    host.registerAudio(File(s.getString("path")), s.getLong("durationMs"), s.getInt("size"))
                }
                "wait" -> host.pumpUntil(step.getLong(kind)) { false }
                "oss" -> server = host.objectStorage(step.getString(kind))
                "objects" -> server!!.let { oss -> out.put(kind, JSONObject(oss.keys(step.getString(kind)).associateWith { oss.get(step.getString(kind), it).size })) }
                "throw" -> out.put("exitStatus", host.crash(step.getString(kind)))
                    .put("toast", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                    .put("report", File(files, "exception.txt").takeIf { it.exists() }?.readText())
                "clock" -> host.runClock(step.getLong(kind))
                "row" -> {
                    val s = step.getJSONObject(kind)
                    val values = android.content.ContentValues()
                    s.getJSONObject("values").let { v -> v.keys().forEach { values.put(it, v.get(it).toString()) } }
                    out.put("uri", host.activity.contentResolver.insert(android.net.Uri.parse(s.getString("uri")), values).toString())
                }
                "clip" -> host.makeClip(File(step.getString(kind)))
                "camera" -> step.getJSONObject(kind).let { host.addCamera(it.getString("id"), it.getInt("facing"), it.getBoolean("flash")) }
                else -> out.put("error", "unknown step")
            }
            println(out)
            while (true) {
                val event = host.events.poll() ?: break
                println(JSONObject().put("event", event.channel).put("value", json(event.envelope)))
            }
        }
    }

    /** JSON values as Dart would send them: maps, lists and numbers of their plain kinds. */
    private fun plain(value: Any?): Any? = when (value) {
        null, JSONObject.NULL -> null
        is JSONObject -> if (value.has("pathType")) PathType.valueOf(value.getString("pathType"))
            else value.keys().asSequence().associateWith { plain(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        else -> value
    }

    /** What the app answered, as JSON; bytes are shown by their count. */
    private fun json(value: Any?): Any = when (value) {
        null -> JSONObject.NULL
        is Map<*, *> -> JSONObject().also { o -> value.forEach { (k, v) -> o.put(k.toString(), json(v)) } }
        is List<*> -> JSONArray(value.map { json(it) })
        is ByteArray -> "bytes[${value.size}]"
        is Double -> if (value.isFinite()) value else value.toString()
        else -> value
    }
}
