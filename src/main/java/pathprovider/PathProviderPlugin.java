/*
 * Answers Dart's path_provider queries over message channels. On attach it keeps the application
 * context and opens one BasicMessageChannel for each name in QUERIES, giving its
 * PathProviderHandler this plugin and the name's index as its kind. Handlers can then read context
 * and ask getDirectoryPaths for the app's folders of a PathType on each storage volume. wrapError
 * turns a Throwable into the three-item list that serves as an error reply.
 */
package pathprovider;

import android.content.Context;
import android.os.Environment;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers Dart's path queries, one message channel per query, each served by a PathProviderHandler
 * of its kind.
 */
public final class PathProviderPlugin implements FlutterPlugin {
    /**
     * A name's index is the kind handed to its handler, so reordering these changes which query
     * each channel answers.
     */
    private static final String[] QUERIES = {
        "getTemporaryPath", "getApplicationSupportPath", "getApplicationDocumentsPath",
        "getApplicationCachePath", "getExternalStoragePath", "getExternalCachePaths",
        "getExternalStoragePaths"
    };

    /**
     * Null until onAttachedToEngine runs; getDirectoryPaths needs it set.
     */
    public Context context;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        for (int kind = 0; kind < QUERIES.length; kind++) {
            // The channel name is the fixed prefix plus the query, for example
            // "...PathProviderApi.getTemporaryPath", and every channel shares the one codec
            // instance.
            new BasicMessageChannel<>(binding.getBinaryMessenger(), "dev.flutter.pigeon.path_provider_android.PathProviderApi." + QUERIES[kind], PathProviderCodec.INSTANCE)
                .setMessageHandler(new PathProviderHandler(this, kind));
        }
    }

    /**
     * Nothing is undone here: context stays set.
     */
    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }

    /** The app's folders of that kind on every shared storage volume. */
    public Object getDirectoryPaths(PathType type) {
        List<String> paths = new ArrayList<>();
        // getExternalFilesDirs gives one entry per volume, and an entry is null for a volume that
        // is not available now.
        for (File dir : context.getExternalFilesDirs(directoryName(type))) {
            // Null entries are skipped, so the list can be shorter than the volume count, or
            // empty.
            if (dir != null) {
                paths.add(dir.getAbsolutePath());
            }
        }
        return paths;
    }

    private static String directoryName(PathType type) {
        switch (type) {
            case ROOT:
                // A null type makes getExternalFilesDirs return the app's top files folder on each
                // volume.
                return null;
            case MUSIC:
                return Environment.DIRECTORY_MUSIC;
            case PODCASTS:
                return Environment.DIRECTORY_PODCASTS;
            case RINGTONES:
                return Environment.DIRECTORY_RINGTONES;
            case ALARMS:
                return Environment.DIRECTORY_ALARMS;
            case NOTIFICATIONS:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case PICTURES:
                return Environment.DIRECTORY_PICTURES;
            case MOVIES:
                return Environment.DIRECTORY_MOVIES;
            case DOWNLOADS:
                return Environment.DIRECTORY_DOWNLOADS;
            case DCIM:
                return Environment.DIRECTORY_DCIM;
            // DOCUMENTS has no case of its own and lands here.
            default:
                return Environment.DIRECTORY_DOCUMENTS;
        }
    }

    /** The error reply Dart reads: the error's text, its class name and its stack trace. */
    public static ArrayList<Object> wrapError(Throwable error) {
        ArrayList<Object> list = new ArrayList<>();
        list.add(error.toString());
        list.add(error.getClass().getSimpleName());
        StringWriter trace = new StringWriter();
        // Printing into a StringWriter yields the whole stack trace as one string.
        error.printStackTrace(new PrintWriter(trace));
        list.add(trace.toString());
        return list;
    }
}
