// Stand-in for Android's media provider (MediaStore), which Robolectric lacks: a ContentProvider for
// the authority "media" that keeps rows in memory, one table per collection (images, video, audio),
// and keeps each entry's bytes in a file under the external storage directory, at the entry's
// "_data" path. The host driver and the tests register it. Queries take a selection of
// "column =|>=|<= ?" terms joined by "and"/"or" and a sort order of one column, ASC or DESC.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MediaStoreProvider extends ContentProvider {
    /** One term of a selection: a column, =, >= or <=, and a ? placeholder. */
    private static final Pattern TERM = Pattern.compile("(\\w+)\\s*(>=|<=|=)\\s*\\?");
    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** images, video or audio: the collection that the uri names. */
    private static String collection(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 ? segments.get(1) : "";
    }

    private static Long id(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 3 ? Long.valueOf(segments.get(3)) : null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns._ID, id);
        row.put("collection", collection(uri));
        if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
            String folder = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            if (folder == null) {
                switch (collection(uri)) {
                    case "video":
                        folder = Environment.DIRECTORY_MOVIES;
                        break;
                    case "audio":
                        folder = Environment.DIRECTORY_MUSIC;
                        break;
                    default:
                        folder = Environment.DIRECTORY_PICTURES;
                }
            }
            String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            File file = new File(new File(Environment.getExternalStorageDirectory(), folder), name != null ? name : String.valueOf(id));
            row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }
        rows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rows.get(id(uri));
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentValues row = rows.remove(id(uri));
        if (row == null) {
            return 0;
        }
        new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
        return 1;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Long id = id(uri);
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows.values()) {
            if (id != null ? id.equals(row.getAsLong(MediaStore.MediaColumns._ID)) : collection(uri).equals(row.getAsString("collection"))) {
                if (matches(row, selection, selectionArgs)) {
                    found.add(row);
                }
            }
        }
        if (sortOrder != null) {
            // "column" or "column ASC|DESC"
            String[] order = sortOrder.trim().split("\\s+");
            Comparator<ContentValues> byColumn = (a, b) -> compare(a.get(order[0]), b.get(order[0]));
            found.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
        }
        String[] columns = projection;
        if (columns == null) {
            Set<String> keys = new LinkedHashSet<>();
            for (ContentValues row : found) {
                keys.addAll(row.keySet());
            }
            columns = keys.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * Whether the row matches a selection of terms joined by "and" or "or", without brackets ("and"
     * binds tighter); each term's ? takes the next of args.
     */
    private static boolean matches(ContentValues row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        int next = 0;
        boolean any = false;
        for (String alternative : selection.split("(?i)\\s+or\\s+")) {
            boolean all = true;
            for (String term : alternative.split("(?i)\\s+and\\s+")) {
                Matcher m = TERM.matcher(term.trim());
                if (!m.matches()) {
                    throw new IllegalArgumentException("selection not supported: " + selection);
                }
                int c = compare(row.get(m.group(1)), args[next++]);
                String op = m.group(2);
                all &= op.equals("=") ? c == 0 : op.equals(">=") ? c >= 0 : c <= 0;
            }
            any |= all;
        }
        return any;
    }

    /** Numbers compare as numbers (a numeric string counts as one), anything else as text; null first. */
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            return Double.compare(Double.parseDouble(a.toString()), Double.parseDouble(b.toString()));
        } catch (NumberFormatException e) {
            return a.toString().compareTo(b.toString());
        }
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = rows.get(id(uri));
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
