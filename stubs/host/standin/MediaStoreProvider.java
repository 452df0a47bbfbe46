/*
 * Keeps every row in an in-memory SQLite database, since the helper is given no file name, and
 * serves only the audio media, albums, artists, playlists and playlist-members URIs, where the
 * platform's media provider serves many more.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.util.List;

/**
 * Stand-in for the device's media library, which Robolectric lacks: a provider for the "media"
 * authority backed by SQLite. It answers the URIs that MediaHelper uses (Audio.Media,
 * Audio.Albums and Audio.Artists, the last two derived from the audio rows, Audio.Playlists and a
 * playlist's Members) with the projection, selection, arguments and sort order it is given.
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                        + " album TEXT, album_key TEXT, artist TEXT, artist_key TEXT, duration INTEGER,"
                        + " track INTEGER, bookmark INTEGER, year INTEGER, album_art TEXT, is_music INTEGER DEFAULT 1,"
                        + " folder TEXT)");
                // As a media scan keeps them, an album is its name in one folder: the same name in
                // another folder is another album.
                db.execSQL("CREATE VIEW albums AS SELECT MIN(_id) AS _id, album, album_key, artist,"
                        + " MAX(album_art) AS album_art, MAX(year) AS maxyear FROM audio GROUP BY album_key, folder");
                db.execSQL("CREATE VIEW artists AS SELECT MIN(_id) AS _id, artist, artist_key,"
                        + " (SELECT COUNT(*) FROM (SELECT DISTINCT album_key, folder FROM audio b"
                        + " WHERE b.artist_key = a.artist_key)) AS number_of_albums, COUNT(*) AS number_of_tracks"
                        + " FROM audio a GROUP BY artist_key");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date_added INTEGER)");
                db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE VIEW members AS SELECT m._id AS _id, m.playlist_id, m.audio_id, m.play_order,"
                        + " a._data, a.title, a.album, a.album_key, a.artist, a.artist_key, a.duration, a.track,"
                        + " a.bookmark, a.is_music FROM playlist_members m JOIN audio a ON a._id = m.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** The table or view a URI names; for a playlist's members, also its playlist id. */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 3 && path.get(1).equals("audio")) {
            switch (path.get(2)) {
                case "media":
                    return "audio";
                case "albums":
                    return "albums";
                case "artists":
                    return "artists";
                case "playlists":
                    return "playlists";
            }
        }
        if (path.size() == 5 && path.get(2).equals("playlists") && path.get(4).equals("members")) {
            return "members";
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /** Adds "playlist_id = ?" for a members URI to the caller's selection and arguments. */
    private static String selection(Uri uri, String selection) {
        if (!table(uri).equals("members")) {
            return selection;
        }
        return selection == null ? "playlist_id = ?" : "(" + selection + ") AND playlist_id = ?";
    }

    private static String[] arguments(Uri uri, String[] arguments) {
        if (!table(uri).equals("members")) {
            return arguments;
        }
        String playlist = uri.getPathSegments().get(3);
        if (arguments == null) {
            return new String[]{playlist};
        }
        String[] all = new String[arguments.length + 1];
        System.arraycopy(arguments, 0, all, 0, arguments.length);
        all[arguments.length] = playlist;
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (sortOrder == null && table.equals("members")) {
            sortOrder = "play_order";
        }
        return db.query(table, projection, selection(uri, selection), arguments(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ContentValues row = new ContentValues(values);
        if (table.equals("members")) {
            table = "playlist_members";
            if (!row.containsKey("playlist_id")) {
                row.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
            }
        } else if (table.equals("playlists")) {
            if (!row.containsKey("date_added")) {
                row.put("date_added", System.currentTimeMillis() / 1000);
            }
        } else if (table.equals("audio")) {
            // The keys here are just the lower-cased names, whereas the platform builds album and
            // artist keys with MediaStore.Audio.keyFor, which also strips leading articles such as
            // "the", so "The Band" and "Band" get different keys in this stub.
            row.put("album_key", row.getAsString("album").toLowerCase());
            row.put("artist_key", row.getAsString("artist").toLowerCase());
            row.put("folder", new File(row.getAsString("_data")).getParent());
        } else {
            throw new IllegalArgumentException("Read-only URI " + uri);
        }
        long id = db.insert(table, null, row);
        return id == -1 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only playlists can be updated here; the platform's provider also takes updates to audio
        // rows.
        if (!table(uri).equals("playlists")) {
            throw new IllegalArgumentException("Read-only URI " + uri);
        }
        return db.update("playlists", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table.equals("members")) {
            return db.delete("playlist_members", selection(uri, selection), arguments(uri, selectionArgs));
        }
        if (table.equals("playlists")) {
            // A deleted playlist takes its members with it.
            db.delete("playlist_members", "playlist_id IN (SELECT _id FROM playlists WHERE " + selection + ")", selectionArgs);
            return db.delete("playlists", selection, selectionArgs);
        }
        throw new IllegalArgumentException("Read-only URI " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, while the platform's media provider returns a MIME type for
        // its URIs.
        return null;
    }
}
