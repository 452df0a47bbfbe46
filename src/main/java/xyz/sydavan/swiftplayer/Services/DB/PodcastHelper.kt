/*
 * Stores subscribed podcasts in the SQLite database PodcastEntries.db, in a single "podcasts"
 * table at schema version 1, and keeps their artwork as files in app-private storage. addPodcast
 * loads the artwork with Glide, writes it to disk, and inserts the row only once the image is
 * ready. The row's image column holds that file's absolute path, which getAllPodcasts returns as
 * artworkLocalPath. The name column is the lookup key for subscription checks and removal. Each
 * method opens the database, then closes it when done.
 */
package xyz.sydavan.swiftplayer.Services.DB

import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.graphics.Bitmap

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.valmevex.androiditunesclientlibrary.service.entity.PodcastEntity

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class PodcastHelper(val context: Context): SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {

    /**
     * The file is named after the given name plus ".jpg" and holds PNG data. Any write error is
     * only printed, and the path is returned even if nothing was written.
     */
    private fun saveToInternalStorage(bitmapImage: Bitmap, name: String): String {
        val cw = ContextWrapper(context.applicationContext)
        // App-private "imageDir" directory, created if missing
        val directory = cw.getDir("imageDir", Context.MODE_PRIVATE)
        val mypath = File(directory, "$name.jpg")

        var fileOutputStream: FileOutputStream? = null
        try {
            fileOutputStream = FileOutputStream(mypath)
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fileOutputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return "${directory.absolutePath}/$name.jpg"
    }

    fun addPodcast(podcastEntity: PodcastEntity) {
        val db = this.writableDatabase

        val values = ContentValues()

        values.put(COL_NAME, podcastEntity.trackName)
        values.put(COL_AUTHOR, podcastEntity.artistName)
        values.put(COL_FEED_URL, podcastEntity.feedUrl)


        // Loading is asynchronous, so addPodcast returns before the row exists. If the image never
        // loads, onResourceReady is not called and no row is inserted.
        Glide.with(context)
                .asBitmap()
                .load(podcastEntity.artworkUrl600)
                .into(object : SimpleTarget<Bitmap>(){
                    override fun onResourceReady(resource: Bitmap?, transition: Transition<in Bitmap>?) {
                        // The file is keyed by trackId, so re-adding the same podcast overwrites
                        // its artwork file but still inserts another row.
                        values.put(COL_IMAGE, saveToInternalStorage(resource as Bitmap, podcastEntity.trackId.toString()))
                        db.insert(TABLE_NAME_PODCASTS, null, values)
                        // The database is closed here, inside the callback, and not in addPodcast,
                        // because the insert happens later.
                        db.close()
                    }
                })
    }

    fun checkIfSubscribed(name: String): Boolean {
        val db = this.readableDatabase

        var toReturn = false
        // Every row is read and compared in Kotlin with exact, case-sensitive string equality. The
        // loop does not stop at the first match.
        val cursor: Cursor = db.rawQuery("SELECT * FROM $TABLE_NAME_PODCASTS", null)
        while (cursor.moveToNext()) {
            if (cursor.getString(cursor.getColumnIndex(COL_NAME)) == name) {
                toReturn = true
            }
        }
        cursor.close()
        db.close()
        return toReturn
    }

    fun getAllPodcasts(): List<PodcastEntity> {
        val toReturn: MutableList<PodcastEntity> = mutableListOf()
        val db = this.readableDatabase
        val cursor: Cursor = db.rawQuery("SELECT * FROM $TABLE_NAME_PODCASTS", null)
        while (cursor.moveToNext()) {
            // Only name, author, feed URL and local artwork path are filled in. The row's _id and
            // any other entity fields are not restored.
            val podcastEntity = PodcastEntity()
            podcastEntity.trackName = cursor.getString(cursor.getColumnIndex(COL_NAME))
            podcastEntity.artistName = cursor.getString(cursor.getColumnIndex(COL_AUTHOR))
            podcastEntity.feedUrl = cursor.getString(cursor.getColumnIndex(COL_FEED_URL))
            podcastEntity.artworkLocalPath = cursor.getString(cursor.getColumnIndex(COL_IMAGE))
            toReturn += podcastEntity
        }
        cursor.close()
        db.close()
        return toReturn
    }

    override fun onCreate(db: SQLiteDatabase?) {
        val SQL_CREATE_ENTRIES = "CREATE TABLE $TABLE_NAME_PODCASTS ($COL_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "$COL_NAME TEXT," +
                "$COL_AUTHOR TEXT," +
                "$COL_IMAGE TEXT," +
                "$COL_FEED_URL TEXT)"
        db?.execSQL(SQL_CREATE_ENTRIES)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Any version change drops the table and recreates it, so every stored subscription is
        // lost. The artwork files in imageDir are left behind.
        db?.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PODCASTS)
        onCreate(db)
    }

    fun removePodcast(name: String) {
        val db = this.writableDatabase
        // Every row whose name matches is deleted, including duplicates left by repeated
        // addPodcast calls.
        db.delete(TABLE_NAME_PODCASTS, "$COL_NAME = ?", arrayOf(name))
        db.close()
    }

    companion object {
        /**
         * The column names here must match the CREATE TABLE statement in onCreate and the lookups
         * in each query method.
         */
        val DATABASE_NAME = "PodcastEntries.db"
        val TABLE_NAME_PODCASTS = "podcasts"
        val COL_ID = "_id"
        val COL_NAME = "name"
        val COL_AUTHOR = "author"
        val COL_IMAGE = "image"
        val COL_FEED_URL = "feed_url"
    }
}
