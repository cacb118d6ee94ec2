// Stand-in for the phone's media library under Robolectric, which has none: a provider for the
// authority "media" that keeps audio rows in an in-memory SQLite table. Tests and the start
// example register it and hand it songs through insert().
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaLibraryProvider extends ContentProvider {

    private static final String TABLE = "audio";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // is_music defaults to 1, so a row handed in without it counts as music.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT,"
                + " album_id INTEGER, _data TEXT, date_modified INTEGER, duration INTEGER,"
                + " is_music INTEGER DEFAULT 1)");
        return true;
    }

    /**
     * Answers the external audio media URI only; null for any other.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            return null;
        }
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Adds an audio row; the values use the table's column names.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(TABLE, null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and always reports 0 rows, unlike the platform's media provider, which
        // updates the matching rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Likewise removes no row and always reports 0.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
