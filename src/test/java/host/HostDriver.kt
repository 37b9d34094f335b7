package host

import android.graphics.BitmapFactory
import android.graphics.Color
import java.io.File
import java.util.concurrent.atomic.AtomicReference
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
 * status asked for, the toast and files/exception.txt). video takes sound {sampleRate, channels} and
 * frame (a colour); audio takes mime (AAC, or audio/3gpp for AMR-NB). microphone {frequency, amplitude}
 * (the tone every recording reads), touch {id, x, y, dx, dy, holdMs} (a finger on a created view),
 * file path (whether it exists, its size, an image's size; a folder's files). An argument
 * {"bytesOf": PATH} is sent as that file's bytes; a call with "wait": false prints its reply, marked
 * late, after the step in which it came.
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
        val later = LinkedHashMap<Int, AtomicReference<Reply>>()
        for (i in 0 until steps.length()) {
            val step = steps.getJSONObject(i)
            val kind = step.keys().next()
            val out = JSONObject().put("step", i).put(kind, step.get(kind))
            when (kind) {
                "call", "listen" -> {
                    val s = step.getJSONObject(kind)
                    val args = plain(s.opt("args"))
                    if (!s.optBoolean("wait", true)) later[i] = host.callLater(s.getString("channel"), s.getString("method"), args)
                    else put(out, if (kind == "call") host.call(s.getString("channel"), s.getString("method"), args)
                        else host.listen(s.getString("channel"), args))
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
                        s.optInt("rotation"), s.getLong("durationUs"), s.getInt("size"),
                        s.optJSONObject("sound")?.let { it.getInt("sampleRate") to it.getInt("channels") },
                        s.optString("frame").takeIf { it.isNotEmpty() }?.let { Color.parseColor(it) })
                }
                "audio" -> {
                    val s = step.getJSONObject(kind)
                    host.registerAudio(File(s.getString("path")), s.getLong("durationMs"), s.getInt("size"), s.optString("mime", "audio/mp4a-latm"))
                }
                "microphone" -> step.getJSONObject(kind).let { host.microphone(it.getDouble("frequency"), it.getInt("amplitude")) }
                "touch" -> {
                    val s = step.getJSONObject(kind)
                    host.touch(views[s.getInt("id")]!!, s.getDouble("x").toFloat(), s.getDouble("y").toFloat(),
                        s.optDouble("dx", 0.0).toFloat(), s.optDouble("dy", 0.0).toFloat(), s.optLong("holdMs"))
                }
                "file" -> out.put(kind, file(File(step.getString(kind))))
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
            for ((at, reply) in later.entries.filter { it.value.get() != null }) {
                println(put(JSONObject().put("step", at).put("late", true), reply.get()))
                later.remove(at)
            }
            while (true) {
                val event = host.events.poll() ?: break
                println(JSONObject().put("event", event.channel).put("value", json(event.envelope)))
            }
        }
    }

    private fun put(out: JSONObject, reply: Reply): JSONObject = when {
        reply.timedOut -> out.put("timedOut", true)
        reply.notImplemented -> out.put("notImplemented", true)
        reply.code != null -> out.put("error", JSONObject().put("code", reply.code).put("message", reply.message))
        else -> out.put("reply", json(reply.value))
    }

    /** Whether the file exists, its size and, for an image, its width and height; a folder's files with their sizes. */
    private fun file(file: File): JSONObject {
        val out = JSONObject().put("exists", file.exists())
        if (!file.exists()) return out
        if (file.isDirectory) return out.put("files", JSONObject(file.walk().filter { it.isFile }.associate { it.relativeTo(file).path to it.length() }))
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        if (bounds.outMimeType?.startsWith("image/") == true) out.put("width", bounds.outWidth).put("height", bounds.outHeight)
        return out.put("size", file.length())
    }

    /** JSON values as Dart would send them: maps, lists and numbers of their plain kinds; {"bytesOf": PATH} the file's bytes. */
    private fun plain(value: Any?): Any? = when (value) {
        null, JSONObject.NULL -> null
        is JSONObject -> if (value.has("pathType")) PathType.valueOf(value.getString("pathType"))
            else if (value.has("bytesOf")) File(value.getString("bytesOf")).readBytes()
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
