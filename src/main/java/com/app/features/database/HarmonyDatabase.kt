/*
 * SQLite store opened through SQLiteOpenHelper that keeps each model as Gson JSON beside the few
 * key columns used for lookup and sorting. Reads and writes run on the calling thread; only
 * observePlaylistSessions moves its query to the IO dispatcher. Every playlist write posts to one
 * shared LiveData trigger, which re-runs observed playlist queries. Server playlists come in
 * through savePlaylists, which matches them by external id and drops local ones the server no
 * longer lists. The two upload queues are read together with their row ids, so callers can delete
 * exactly the entries they sent.
 */
package com.app.features.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import com.app.features.model.ActivitySessionItem
import com.app.features.model.AddSecondsBody
import com.app.features.model.CategoryItem
import com.app.features.model.DownloadedSessionItem
import com.app.features.model.OfflineSessionListened
import com.app.features.model.PlaylistItem
import com.app.features.model.PlaylistSessionItem
import com.app.features.model.PlaylistSessionItemList
import com.app.features.model.ServerPlaylist
import com.app.features.model.SessionItem
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Dispatchers
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's local store: the catalogue synced from the server, playlists (kept in step with the
 * server), downloads, the local activity log and the queue of listens and seconds waiting for
 * upload. Nested objects are kept as Gson JSON in text columns.
 */
@Singleton
class HarmonyDatabase @Inject constructor(@ApplicationContext context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        const val DATABASE_NAME = "harmony.db"
        /**
         * onUpgrade does nothing, so raising this number leaves existing tables and rows as they
         * are.
         */
        const val DATABASE_VERSION = 1
    }

    /**
     * Gson stores the model field names as JSON keys. If a field is renamed, values already stored
     * under the old key are no longer read into it.
     */
    private val gson = Gson()

    // Bumped after every playlist write, so observed playlist queries run again.
    private val playlistChanges = MutableLiveData(Unit)

    /**
     * Runs only when the database file does not exist yet.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY, order_number INTEGER, category TEXT)")
        db.execSQL("CREATE TABLE playlists (id INTEGER PRIMARY KEY AUTOINCREMENT, external_id INTEGER, name TEXT)")
        // playlist_id carries no foreign key or cascade.
        db.execSQL("CREATE TABLE playlist_sessions (id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER, order_in_playlist INTEGER, session TEXT)")
        // session_id is the primary key, so there is at most one download row per session.
        db.execSQL("CREATE TABLE downloads (session_id INTEGER PRIMARY KEY, session TEXT, file_path TEXT)")
        // synced holds 0 or 1 because SQLite has no boolean type; percent may be NULL.
        db.execSQL("CREATE TABLE activity (id INTEGER PRIMARY KEY AUTOINCREMENT, session TEXT, time_played INTEGER, percent INTEGER, synced INTEGER)")
        db.execSQL("CREATE TABLE offline_listens (id INTEGER PRIMARY KEY AUTOINCREMENT, listen TEXT)")
        db.execSQL("CREATE TABLE offline_seconds (id INTEGER PRIMARY KEY AUTOINCREMENT, seconds TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Maps every row through read and closes the cursor through use, even when read throws. A
     * query with no rows gives an empty list.
     */
    private fun <T> Cursor.readAll(read: Cursor.() -> T): List<T> = use {
        val list = mutableListOf<T>()
        while (moveToNext()) list.add(read())
        list
    }

    // region Catalogue
    fun replaceCategories(categories: List<CategoryItem>) {
        val db = writableDatabase
        // The delete and the inserts commit together, so other connections never see the table
        // emptied but not yet refilled. An exception before setTransactionSuccessful rolls
        // everything back.
        db.beginTransaction()
        try {
            db.delete("categories", null, null)
            categories.forEach {
                db.insert("categories", null, ContentValues().apply {
                    // A duplicate id makes insert fail for that item only, and it reports this by
                    // returning -1 rather than throwing, so the other rows still commit.
                    put("id", it.id)
                    put("order_number", it.order)
                    put("category", gson.toJson(it))
                })
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun getCategories(): List<CategoryItem> =
        readableDatabase.rawQuery("SELECT category FROM categories ORDER BY order_number", null)
            .readAll { gson.fromJson(getString(0), CategoryItem::class.java) }
    // endregion

    // region Playlists
    private fun Cursor.toPlaylistItem() = PlaylistItem(getInt(0), getString(2), getLong(1))

    /**
     * Column indexes follow the SELECT in getPlaylistSessions (0 id, 1 playlist_id, 2
     * order_in_playlist, 3 session) and are passed to the constructor in reverse.
     */
    private fun Cursor.toPlaylistSessionItem() =
        PlaylistSessionItem(gson.fromJson(getString(3), SessionItem::class.java), getInt(2), getInt(1), getInt(0))

    /**
     * Rows with equal order_in_playlist fall back to row id. For example, two rows both at order 2
     * stay in the order they were inserted.
     */
    fun getPlaylistSessions(playlistId: Int): List<PlaylistSessionItem> =
        readableDatabase.rawQuery(
            "SELECT id, playlist_id, order_in_playlist, session FROM playlist_sessions WHERE playlist_id = ? ORDER BY order_in_playlist, id",
            arrayOf(playlistId.toString())
        ).readAll { toPlaylistSessionItem() }

    /**
     * LiveData starts out holding Unit, so the first query runs as soon as the result is observed.
     * Each later post starts a new query on IO. A write to any playlist re-runs this query for
     * every observed playlist.
     */
    fun observePlaylistSessions(playlistId: Int): LiveData<List<PlaylistSessionItem>> =
        playlistChanges.switchMap { liveData(Dispatchers.IO) { emit(getPlaylistSessions(playlistId)) } }

    /**
     * One query for the playlists, then one more per playlist for its sessions. AUTOINCREMENT ids
     * rise with each insert, so the list comes back in creation order.
     */
    fun getPlaylists(): List<PlaylistSessionItemList> =
        readableDatabase.rawQuery("SELECT id, external_id, name FROM playlists ORDER BY id", null)
            .readAll { toPlaylistItem() }
            .map { PlaylistSessionItemList(it, getPlaylistSessions(it.id)) }

    /**
     * Null when no row has this local id.
     */
    fun getPlaylist(id: Int): PlaylistSessionItemList? =
        readableDatabase.rawQuery("SELECT id, external_id, name FROM playlists WHERE id = ?", arrayOf(id.toString()))
            .readAll { toPlaylistItem() }
            .firstOrNull()?.let { PlaylistSessionItemList(it, getPlaylistSessions(it.id)) }

    /**
     * id is left out, so SQLite assigns the row id and the item's own id is ignored.
     */
    fun insertPlaylistSession(item: PlaylistSessionItem) {
        writableDatabase.insert("playlist_sessions", null, ContentValues().apply {
            put("playlist_id", item.playlistId)
            put("order_in_playlist", item.orderInPlaylist)
            put("session", gson.toJson(item.sessionItem))
        })
        // postValue hands the change to the main thread from any thread. Several posts made before
        // it runs can merge into a single re-query.
        playlistChanges.postValue(Unit)
    }

    fun updatePlaylistSession(item: PlaylistSessionItem) {
        writableDatabase.update("playlist_sessions", ContentValues().apply {
            put("order_in_playlist", item.orderInPlaylist)
            put("session", gson.toJson(item.sessionItem))
        }, "id = ?", arrayOf(item.id.toString()))
        playlistChanges.postValue(Unit)
    }

    fun deletePlaylistSession(item: PlaylistSessionItem) {
        writableDatabase.delete("playlist_sessions", "id = ?", arrayOf(item.id.toString()))
        playlistChanges.postValue(Unit)
    }

    fun renamePlaylist(id: Int, name: String) {
        writableDatabase.update("playlists", ContentValues().apply { put("name", name) }, "id = ?", arrayOf(id.toString()))
        playlistChanges.postValue(Unit)
    }

    fun deletePlaylist(id: Int) {
        // The sessions are deleted by hand because the schema has no cascade.
        writableDatabase.delete("playlist_sessions", "playlist_id = ?", arrayOf(id.toString()))
        writableDatabase.delete("playlists", "id = ?", arrayOf(id.toString()))
        playlistChanges.postValue(Unit)
    }

    /**
     * Stores the server's version of one playlist: found by its external id (a new row when
     * absent), renamed, and its sessions replaced in the server's order. Returns the local id.
     */
    fun savePlaylist(playlist: ServerPlaylist): Int {
        val db = writableDatabase
        db.beginTransaction()
        try {
            val values = ContentValues().apply {
                put("external_id", playlist.id)
                put("name", playlist.name)
            }
            // An existing row with this external id is renamed in place and keeps its local id.
            // Otherwise insert returns the new row id, converted to Int.
            val localId = db.rawQuery("SELECT id FROM playlists WHERE external_id = ?", arrayOf(playlist.id.toString()))
                .readAll { getInt(0) }.firstOrNull()
                ?.also { db.update("playlists", values, "id = ?", arrayOf(it.toString())) }
                ?: db.insert("playlists", null, values).toInt()
            // Rows are rewritten only when the sessions differ, so that shown rows keep their ids.
            if (getPlaylistSessions(localId).map { it.sessionItem } != playlist.sessions) {
                // Compares SessionItem equality in list order. Stored [A, B] against server [A, B]
                // writes nothing. Server [B, A] deletes both rows and reinserts them at orders 0
                // and 1 with new ids.
                db.delete("playlist_sessions", "playlist_id = ?", arrayOf(localId.toString()))
                playlist.sessions.forEachIndexed { index, session ->
                    db.insert("playlist_sessions", null, ContentValues().apply {
                        put("playlist_id", localId)
                        put("order_in_playlist", index)
                        put("session", gson.toJson(session))
                    })
                }
            }
            db.setTransactionSuccessful()
            return localId
        } finally {
            // The return value is computed before this block runs. The transaction commits only if
            // marked successful, and observers are notified even when an exception skipped the
            // commit.
            db.endTransaction()
            playlistChanges.postValue(Unit)
        }
    }

    /**
     * Makes the local playlists those of the server: each is saved, and local playlists the
     * server no longer has are deleted.
     */
    fun savePlaylists(playlists: List<ServerPlaylist>) {
        // Each playlist is saved in its own transaction, and kept collects the local ids still on
        // the server. For example, locals 1 (external 7), 2 (external 9) and 3 (external 4)
        // against server [7, 9] give kept [1, 2], so 3 is deleted. An empty server list deletes
        // every local playlist.
        val kept = playlists.map { savePlaylist(it) }
        getPlaylists().map { it.playlistItem.id }.filter { it !in kept }.forEach { deletePlaylist(it) }
    }
    // endregion

    // region Downloads
    fun insertDownload(item: DownloadedSessionItem) {
        // CONFLICT_REPLACE on the session_id key means downloading a session again overwrites its
        // JSON and file path instead of adding a row.
        writableDatabase.insertWithOnConflict("downloads", null, ContentValues().apply {
            put("session_id", item.sessionItem.id)
            put("session", gson.toJson(item.sessionItem))
            put("file_path", item.filePath)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun deleteDownload(sessionId: Int) {
        writableDatabase.delete("downloads", "session_id = ?", arrayOf(sessionId.toString()))
    }
    // endregion

    // region Activity and offline queue
    fun insertActivity(item: ActivitySessionItem) {
        // SQLite assigns the row id. The item's id and isSaveStreak are not stored.
        writableDatabase.insert("activity", null, ContentValues().apply {
            put("session", gson.toJson(item.sessionItem))
            put("time_played", item.timePlayed)
            put("percent", item.percentListened)
            put("synced", if (item.synced) 1 else 0)
        })
    }

    /** Local rows not yet synced, newest first, with negative ids. */
    fun getUnsyncedActivities(): List<ActivitySessionItem> =
        readableDatabase.rawQuery(
            "SELECT id, session, time_played, percent FROM activity WHERE synced = ? ORDER BY time_played DESC",
            arrayOf("0")
        ).readAll {
            // Row 5 comes back with id -5. The isNull check keeps a NULL percent as null, because
            // getInt would read it as 0.
            ActivitySessionItem(
                gson.fromJson(getString(1), SessionItem::class.java),
                getLong(2),
                if (isNull(3)) null else getInt(3),
                id = -getLong(0),
                synced = false
            )
        }

    fun markActivitiesSynced() {
        // Marks every row whose synced is 0 at the moment of the call, not only the rows an
        // earlier read returned.
        writableDatabase.update("activity", ContentValues().apply { put("synced", 1) }, "synced = ?", arrayOf("0"))
    }

    fun insertOfflineListen(listen: OfflineSessionListened) {
        writableDatabase.insert("offline_listens", null, ContentValues().apply { put("listen", gson.toJson(listen)) })
    }

    /**
     * Oldest first, each paired with its row id so that deleteOfflineListens can remove exactly
     * what was uploaded.
     */
    fun getOfflineListens(): List<Pair<Long, OfflineSessionListened>> =
        readableDatabase.rawQuery("SELECT id, listen FROM offline_listens ORDER BY id", null)
            .readAll { getLong(0) to gson.fromJson(getString(1), OfflineSessionListened::class.java) }

    fun deleteOfflineListens(ids: List<Long>) {
        // One delete per id, outside any transaction. An empty list deletes nothing.
        ids.forEach { writableDatabase.delete("offline_listens", "id = ?", arrayOf(it.toString())) }
    }

    fun insertOfflineSeconds(seconds: AddSecondsBody) {
        writableDatabase.insert("offline_seconds", null, ContentValues().apply { put("seconds", gson.toJson(seconds)) })
    }

    /**
     * Oldest first with row ids, so each entry can be removed once sent through
     * deleteOfflineSeconds.
     */
    fun getOfflineSeconds(): List<Pair<Long, AddSecondsBody>> =
        readableDatabase.rawQuery("SELECT id, seconds FROM offline_seconds ORDER BY id", null)
            .readAll { getLong(0) to gson.fromJson(getString(1), AddSecondsBody::class.java) }

    fun deleteOfflineSeconds(id: Long) {
        writableDatabase.delete("offline_seconds", "id = ?", arrayOf(id.toString()))
    }
    // endregion
}
