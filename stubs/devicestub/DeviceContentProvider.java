/*
 * Stand-in for the content providers of the device's other apps (contacts, calendar, the browsers'
 * bookmarks, telephony's APN table, Samsung's network-info table, messaging preferences, the media
 * store). It only stores and returns rows: a SQLite table per URI path, with the columns that the
 * writes name (a column only ever read reads as null, but the providers' "deleted" flag reads 0, and
 * the APN tables have the columns their providers declare: "server" empty, "edited" 0, "sim_slot"),
 * and real rows and counts for query, insert, bulkInsert, update, delete and applyBatch
 * (ContentProvider's own, with back references). A trailing number in a path is the row's _id.
 * Deleting the network-info provider's "restore" empties its tables, which the app then rewrites.
 */
package devicestub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceContentProvider extends ContentProvider {
    // rows written through the first path are those read through the second
    private static final Map<String, String> WRITE_PATHS = Map.of("carriers/no_update", "carriers");
    // what a path reads when its provider joins tables: contacts' data rows carry their raw contact's account
    private static final String DATA_VIEW = "(SELECT data.*, raw_contacts.account_type AS account_type, raw_contacts.account_name"
            + " AS account_name FROM data LEFT JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id)";
    private static final Map<String, String> READ_VIEWS = Map.of(
            "data", DATA_VIEW,
            "raw_contact_entities", DATA_VIEW,
            "contacts/speeddial", "(SELECT contacts_speeddial.*, data.raw_contact_id AS raw_contact_id FROM contacts_speeddial"
                    + " LEFT JOIN data ON data._id = contacts_speeddial.speed_dial_data_id)");
    // the columns a provider's table has from the start, with their defaults
    private static final Map<String, String> DECLARED_COLUMNS = Map.of(
            "carriers", ", server TEXT NOT NULL DEFAULT '', edited INTEGER NOT NULL DEFAULT 0, sim_slot INTEGER",
            "nwkinfo_carriers", ", server TEXT NOT NULL DEFAULT ''");
    // deleting the first table empties the others
    private static final Map<String, List<String>> RESETS = Map.of("nwkinfo_restore", List.of("nwkinfo", "nwkinfo_dormpolicy", "nwkinfo_carriers"));
    private static final Pattern MISSING = Pattern.compile("no such (table|column): (\\w+\\.)?(\\w+)");

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = new Target(uri, false);
        return (Cursor) retry(t.table, () -> {
            Cursor c = mDb.query(t.source, projection, t.where(selection), selectionArgs, null, null, sortOrder);
            c.getCount(); // runs the statement, so a missing table or column shows here
            return c;
        });
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Target t = new Target(uri, true);
        addColumns(t.table, values);
        long id = mDb.insert(t.table, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values == null || values.size() == 0) {
            return 0;
        }
        Target t = new Target(uri, true);
        addColumns(t.table, values);
        return (Integer) retry(t.table, () -> mDb.update(t.table, values, t.where(selection), selectionArgs));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = new Target(uri, true);
        int deleted = 0;
        for (String table : RESETS.getOrDefault(t.table, List.of())) {
            createTable(table);
            deleted += mDb.delete(table, null, null);
        }
        return deleted + (Integer) retry(t.table, () -> mDb.delete(t.table, t.where(selection), selectionArgs));
    }

    /** Runs a statement, first creating the table or the column that it misses. */
    private Object retry(String table, Supplier<Object> statement) {
        for (int tries = 0; ; tries++) {
            try {
                return statement.get();
            } catch (SQLiteException e) {
                Matcher m = MISSING.matcher(String.valueOf(e.getMessage()));
                if (tries > 50 || !m.find()) {
                    throw e;
                }
                if (m.group(1).equals("table")) {
                    createTable(m.group(3));
                } else {
                    String owner = m.group(2) != null ? m.group(2).substring(0, m.group(2).length() - 1) : table;
                    createTable(owner);
                    mDb.execSQL("ALTER TABLE " + owner + " ADD COLUMN " + m.group(3)
                            + (m.group(3).equals("deleted") ? " INTEGER NOT NULL DEFAULT 0" : ""));
                }
            }
        }
    }

    private void createTable(String table) {
        mDb.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + DECLARED_COLUMNS.getOrDefault(table, "") + ")");
    }

    private void addColumns(String table, ContentValues values) {
        createTable(table);
        List<String> columns = new ArrayList<>();
        try (Cursor c = mDb.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                columns.add(c.getString(1));
            }
        }
        for (String key : values.keySet()) {
            if (!columns.contains(key)) {
                Object v = values.get(key);
                String type = v instanceof String ? "TEXT" : v instanceof byte[] ? "BLOB"
                        : v instanceof Float || v instanceof Double ? "REAL" : v == null ? "" : "INTEGER";
                mDb.execSQL("ALTER TABLE " + table + " ADD COLUMN " + key + " " + type);
            }
        }
    }

    /** The table a URI names, what it reads, and the row its trailing number selects. */
    private static class Target {
        final String table;
        final String source;
        final String id;

        Target(Uri uri, boolean write) {
            List<String> segments = new ArrayList<>(uri.getPathSegments());
            id = segments.size() > 1 && TextUtils.isDigitsOnly(segments.get(segments.size() - 1))
                    ? segments.remove(segments.size() - 1) : null;
            String path = TextUtils.join("/", segments);
            if (write) {
                path = WRITE_PATHS.getOrDefault(path, path);
            }
            String own = path.isEmpty() ? "root" : path.replace('/', '_');
            source = write ? own : READ_VIEWS.getOrDefault(path, own);
            // a view's columns live in the table it reads from first
            table = source.startsWith("(") ? source.split(" FROM ")[1].split(" ")[0] : own;
        }

        String where(String selection) {
            if (id == null) {
                return selection;
            }
            return TextUtils.isEmpty(selection) ? "_id=" + id : "_id=" + id + " AND (" + selection + ")";
        }
    }
}
