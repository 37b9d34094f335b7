/*
 * Answers directory-path queries that arrive on a BasicMessageChannel, using the Android context
 * held by PathProviderPlugin. The kind given to each instance decides which query it answers.
 * onMessage computes the path, puts it at position 0 of a list and replies with that list. If
 * anything throws, it replies with the list from PathProviderPlugin.wrapError. Only the default
 * branch reads the incoming message, expecting a list whose first item is a PathType decoded by
 * PathProviderCodec.
 */
package pathprovider;

import io.flutter.plugin.common.BasicMessageChannel;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public final class PathProviderHandler implements BasicMessageChannel.MessageHandler<Object> {
    /**
     * Values 0 to 5 pick fixed queries, and any other value makes onMessage read a PathType from
     * the request.
     */
    public final int kind;
    public final PathProviderPlugin plugin;

    public PathProviderHandler(PathProviderPlugin plugin, int kind) {
        this.kind = kind;
        this.plugin = plugin;
    }

    @Override
    public final void onMessage(Object requestElement, BasicMessageChannel.Reply<Object> resultSender) {
        // Each handler instance answers one directory query, selected by kind.
        switch(kind){
            case 0:
            {
                // The list starts empty, so add at index 0 makes the path its single element.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                    wrapped.add(0, plugin.context.getCacheDir().getPath());
                } catch(Throwable throwable) {
                    // Failures are not thrown. The list from PathProviderPlugin.wrapError replaces
                    // the reply and still goes out through resultSender.
                    wrapped = PathProviderPlugin.wrapError(throwable);
                }
                resultSender.reply(wrapped);
                return;
            }
            case 1:
            {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                        Context ctx = plugin.context;
                        File filesDirFile = ctx.getFilesDir();
                        if (filesDirFile == null) {
                            // If getFilesDir gives null, the path is rebuilt as the data directory
                            // plus files, for example /data/user/0/pkg/files.
                            filesDirFile = new File(ctx.getDataDir().getPath(), "files");
                        }
                        wrapped.add(0, filesDirFile.getPath());
                } catch(Throwable throwable) {
                    wrapped = PathProviderPlugin.wrapError(throwable);
                }
                resultSender.reply(wrapped);
                return;
            }
            case 2:
            {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                        Context ctx = plugin.context;
                        // Android prefixes "app_" to getDir names, so the fallback below points at
                        // the same "app_flutter" folder.
                        File dataDirFile = ctx.getDir("flutter", Context.MODE_PRIVATE);
                        if (dataDirFile == null) {
                            dataDirFile = new File(ctx.getDataDir().getPath(), "app_flutter");
                        }
                        // The reply is the path string of whichever directory was chosen above.
                        wrapped.add(0, dataDirFile.getPath());
                } catch(Throwable throwable) {
                    wrapped = PathProviderPlugin.wrapError(throwable);
                }
                resultSender.reply(wrapped);
                return;
            }
            case 3:
            {
                // Answers with the same cache directory path as kind 0.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                    wrapped.add(0, plugin.context.getCacheDir().getPath());
                } catch(Throwable throwable) {
                    wrapped = PathProviderPlugin.wrapError(throwable);
                }
                resultSender.reply(wrapped);
                return;
            }
            case 4:
            {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                    File externalDir = plugin.context.getExternalFilesDir(null);
                        // getExternalFilesDir returns null when shared storage is not available.
                        // In that case the reply holds null at position 0 rather than an error.
                        String externalDirectory = null;
                        if (externalDir != null) {
                            externalDirectory = externalDir.getAbsolutePath();
                        }
                        wrapped.add(0, externalDirectory);
                } catch(Throwable throwable) {
                    wrapped = PathProviderPlugin.wrapError(throwable);
                }
                resultSender.reply(wrapped);
                return;
            }
            case 5:
            {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                    // Null entries from getExternalCacheDirs stand for unavailable volumes and are
                    // skipped. With two volumes, one of them unmounted, the list has one path.
                    ArrayList<String> paths = new ArrayList<String>();
                    File[] externalCacheDirs = plugin.context.getExternalCacheDirs();
                    for (File extCacheDir : externalCacheDirs) {
                        if (extCacheDir != null) {
                            paths.add(extCacheDir.getAbsolutePath());
                        }
                    }
                    // Here position 0 holds a list of path strings rather than a single string.
                    wrapped.add(0, paths);
                } catch(Throwable throwable) {
                    wrapped = PathProviderPlugin.wrapError(throwable);
                }
                resultSender.reply(wrapped);
                return;
            }
            default:
            {
                // This cast runs before the try, so a message that is not a list with a PathType
                // first throws out of onMessage instead of being wrapped by wrapError.
                PathType type = (PathType)((ArrayList<?>)requestElement).get(0);
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                    // Whatever getDirectoryPaths returns for the type is replied as is, at
                    // position 0.
                    wrapped.add(0, plugin.getDirectoryPaths(type));
                } catch(Throwable throwable) {
                    wrapped = PathProviderPlugin.wrapError(throwable);
                }
                resultSender.reply(wrapped);
                return;
            }
        }
    }
}
