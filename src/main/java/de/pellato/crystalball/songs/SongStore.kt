/*
 * Keeps the song book as one JSON file per song, named by id, in one folder. list, save and delete
 * work file by file. exportTo and importFrom pack the same JSON into a zip with a version entry.
 * save writes a temp file and renames it, and raises updatedAt on every save. toJson and fromJson
 * are the only format, shared by files and backups.
 */
package de.pellato.crystalball.songs

import de.pellato.crystalball.R
import de.pellato.crystalball.audio.Chord
import de.pellato.crystalball.audio.Quality
import de.pellato.crystalball.chords.ShapeKind
import de.pellato.crystalball.chords.Voicing
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/** A failure that the user is told about with the string resource [reason]. */
class SongStoreException(val reason: Int) : Exception()

/** The song book: each song a JSON file in [folder]. */
class SongStore(private val folder: File, private val clock: () -> Long = System::currentTimeMillis) {

    /** Whether the last [list] met a file it could not read. */
    var unreadable = false
        private set

    /** Every song that can be read; a file that can't is passed over and sets [unreadable]. */
    fun list(): List<Song> {
        // A file that cannot be read is skipped and only flags the result.
        var failed = false
        // listFiles gives null when the folder does not exist yet, which orEmpty turns into no
        // songs; .tmp files do not match the suffix.
        val songs = folder.listFiles { f -> f.name.endsWith(SUFFIX) }.orEmpty().mapNotNull { file ->
            runCatching { fromJson(JSONObject(file.readText())) }.onFailure { failed = true }.getOrNull()
        }
        unreadable = failed
        return songs
    }

    /** Stores [song] with a new updatedAt and returns it as stored. */
    fun save(song: Song): Song {
        // updatedAt never goes back: if the clock reads 1000 and the song was stamped 1000, the
        // new stamp is 1001, so two saves in the same millisecond still order.
        val saved = song.copy(updatedAt = maxOf(clock(), song.updatedAt + 1))
        folder.mkdirs()
        // The full text goes to a temp file first and is then renamed over the song's file. A
        // failed rename throws IllegalStateException, which readable shows as error_file_unusable.
        val temp = File(folder, song.id + ".tmp")
        temp.writeText(toJson(saved).toString())
        if (!temp.renameTo(fileOf(song.id))) error("could not save ${song.title}")
        return saved
    }

    fun delete(id: String) {
        // Deleting a missing file changes nothing.
        fileOf(id).delete()
    }

    /** Writes every song into a zip with the backup format version. */
    fun exportTo(stream: OutputStream) {
        // finish completes the zip without closing the caller's stream.
        val zip = ZipOutputStream(stream)
        zip.putNextEntry(ZipEntry(VERSION_ENTRY))
        zip.write(FORMAT_VERSION.toString().toByteArray())
        // list here also resets unreadable; unreadable files are left out of the backup.
        list().forEach { song ->
            zip.putNextEntry(ZipEntry(song.id + SUFFIX))
            zip.write(toJson(song).toString().toByteArray())
        }
        zip.finish()
    }

    /** Adds the songs of a backup made by [exportTo], replacing those of the same id; returns how many. */
    fun importFrom(stream: InputStream): Int {
        var version: Int? = null
        val songs = mutableListOf<Song>()
        // Every entry is parsed before anything is written, so a bad entry aborts without changing
        // a single song.
        try {
            val zip = ZipInputStream(stream)
            while (true) {
                val entry = zip.nextEntry ?: break
                val text = zip.readBytes().toString(Charsets.UTF_8)
                // Entries that are neither the version nor a .json file are ignored, and the
                // version entry may appear in any position.
                when {
                    entry.name == VERSION_ENTRY -> version = text.trim().toIntOrNull()
                    entry.name.endsWith(SUFFIX) -> songs += fromJson(JSONObject(text))
                }
            }
        } catch (e: JSONException) {
            // Other exceptions, such as an unknown quality name, pass through; readable maps them
            // to the same message.
            throw SongStoreException(R.string.error_file_unusable)
        } catch (e: java.io.IOException) {
            throw SongStoreException(R.string.error_file_unusable)
        }
        // A missing or non-numeric version means not a backup, a higher one a newer format, and no
        // songs an empty backup.
        val found = version ?: throw SongStoreException(R.string.error_not_a_backup)
        if (found > FORMAT_VERSION) throw SongStoreException(R.string.error_backup_newer)
        if (songs.isEmpty()) throw SongStoreException(R.string.error_backup_empty)
        folder.mkdirs()
        // Songs of the same id are overwritten and keep the updatedAt from the backup.
        songs.forEach { fileOf(it.id).writeText(toJson(it).toString()) }
        return songs.size
    }

    private fun fileOf(id: String) = File(folder, id + SUFFIX)

    private fun toJson(song: Song) = JSONObject()
        .put("id", song.id).put("title", song.title).put("capo", song.capo)
        .put("comment", song.comment).put("updatedAt", song.updatedAt)
        .put("parts", JSONArray(song.parts.map { part ->
            JSONObject().put("name", part.name).put("chords", JSONArray(part.chords.map { c ->
                JSONObject().put("root", c.chord.root).put("quality", c.chord.quality.name).apply {
                    // Frets and shape are written only when a voicing was picked, so a missing
                    // frets key reads back as a null voicing.
                    c.voicing?.let { put("frets", JSONArray(it.frets)).put("shape", it.shape.name) }
                }
            }))
        }))

    /**
     * id, title and parts are required and a missing one throws JSONException; capo, comment and
     * updatedAt default to 0, "" and 0.
     */
    private fun fromJson(o: JSONObject) = Song(
        id = o.getString("id"),
        title = o.getString("title"),
        capo = o.optInt("capo"),
        comment = o.optString("comment"),
        updatedAt = o.optLong("updatedAt"),
        parts = o.getJSONArray("parts").objects().map { p ->
            Part(p.getString("name"), p.getJSONArray("chords").objects().map { c ->
                SongChord(
                    Chord(c.getInt("root"), Quality.valueOf(c.getString("quality"))),
                    c.optJSONArray("frets")?.let { f ->
                        Voicing(List(f.length()) { f.getInt(it) }, ShapeKind.valueOf(c.getString("shape")))
                    },
                )
            })
        },
    )

    private fun JSONArray.objects() = List(length()) { getJSONObject(it) }

    private companion object {
        /**
         * The same suffix names the song files and the song entries of a backup.
         */
        const val SUFFIX = ".json"
        const val VERSION_ENTRY = "crystalball-backup-version"
        /**
         * Backups that carry a larger version are refused.
         */
        const val FORMAT_VERSION = 1
    }
}
