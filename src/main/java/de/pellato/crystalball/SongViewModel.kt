/*
 * Runs the song book: the library list, the one open song, its part, chord and comment screens,
 * backups and PDF output. Songs are read and written through SongStore. Every change to the open
 * song goes through edit, which saves it, puts the stored copy (with its new updatedAt) into _song
 * and reloads the library and recent lists. Navigation lives in _state. One-time outcomes (error,
 * backup, export, share) sit in flows that the UI clears with the consume functions. File work for
 * backups and PDFs runs on the IO dispatcher in viewModelScope.
 */
package de.pellato.crystalball

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.LocaleList
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import de.pellato.crystalball.audio.Chord
import de.pellato.crystalball.audio.NoteNaming
import de.pellato.crystalball.chords.Voicing
import de.pellato.crystalball.songs.Part
import de.pellato.crystalball.songs.Song
import de.pellato.crystalball.songs.SongChord
import de.pellato.crystalball.songs.SongStore
import de.pellato.crystalball.songs.SongStoreException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

/** The string resource that tells the user about this failure. */
fun Throwable.readable(): Int = (this as? SongStoreException)?.reason ?: R.string.error_file_unusable

/** The song book: the library, the song being edited and its screens. */
class SongViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Songs live in the songs folder under the app's private files directory.
     */
    val repository = SongStore(File(application.filesDir, "songs"))
    private val prefs = application.getSharedPreferences("songs", Context.MODE_PRIVATE)
    /**
     * Exposes viewModelScope to code outside the class.
     */
    val songScope: CoroutineScope get() = viewModelScope

    private val _library = MutableStateFlow<List<Song>>(emptyList())
    val library: StateFlow<List<Song>> = _library
    private val _recentSongs = MutableStateFlow<List<Song>>(emptyList())
    val recentSongs: StateFlow<List<Song>> = _recentSongs
    /**
     * Starts as an unsaved placeholder song with a random id.
     */
    internal val _song = MutableStateFlow(emptySong())
    val song: StateFlow<Song> = _song
    internal val _state = MutableStateFlow<SongState>(SongState.Library)
    val state: StateFlow<SongState> = _state
    /**
     * Holds a string resource id; null means no error is shown.
     */
    private val _error = MutableStateFlow<Int?>(null)
    val error: StateFlow<Int?> = _error
    internal val _saveResult = MutableStateFlow<SaveResult?>(null)
    val saveResult: StateFlow<SaveResult?> = _saveResult
    private val _backupResult = MutableStateFlow<BackupResult?>(null)
    val backupResult: StateFlow<BackupResult?> = _backupResult
    private val _exported = MutableStateFlow(false)
    val exported: StateFlow<Boolean> = _exported
    private val _shareUri = MutableStateFlow<Uri?>(null)
    val shareUri: StateFlow<Uri?> = _shareUri

    /**
     * Must stay below the flows it fills: initializers run in declaration order, and reload writes
     * _library, _recentSongs and _error.
     */
    init {
        reload()
    }

    /**
     * A random UUID keeps a new song from replacing any stored file. The song is not saved until
     * its first edit.
     */
    fun emptySong(capo: Int = 0) =
        Song(UUID.randomUUID().toString(), getApplication<Application>().getString(R.string.untitled_song), capo)

    /** Lists the songs again, newest change first. */
    fun reload() {
        // If listing throws, the library shows empty.
        val songs = runCatching { repository.list() }.getOrElse { emptyList() }.sortedWith(UpdatedAtComparator())
        _library.value = songs
        // The error is only set here, never cleared; open, openSong and backToEditor clear it.
        if (repository.unreadable) _error.value = R.string.error_library_unreadable
        val recent = recentIds()
        // The filter keeps the library's order, newest change first, not the order of opening; ids
        // of deleted songs simply match nothing.
        _recentSongs.value = songs.filter { it.id in recent }
    }

    /**
     * An empty string splits into one empty item, which the filter drops.
     */
    private fun recentIds() = prefs.getString("recent", "").orEmpty().split(',').filter { it.isNotEmpty() }

    fun open() {
        _error.value = null
        _state.value = SongState.Library
        reload()
    }

    fun openSong(song: Song) {
        _song.value = song
        _error.value = null
        _state.value = SongState.Editor
        // Moves the id to the front, drops its earlier entry and keeps five: opening c with
        // "a,b,c,d,e" stores "c,a,b,d,e", and opening f then stores "f,c,a,b,d".
        prefs.edit().putString("recent", (listOf(song.id) + (recentIds() - song.id)).take(RECENT_COUNT).joinToString(",")).apply()
        reload()
    }

    fun deleteSongs(ids: Set<String>) {
        // Deleting an id that has no file changes nothing.
        ids.forEach(repository::delete)
        reload()
    }

    fun renameSong(id: String, title: String) {
        // An unknown id or a blank title leaves everything unchanged.
        val song = _library.value.firstOrNull { it.id == id } ?: return
        if (title.isBlank()) return
        val saved = repository.save(song.copy(title = title.trim()))
        // The open song is replaced too, so the editor shows the new title and updatedAt.
        if (_song.value.id == id) _song.value = saved
        reload()
    }

    /** Saves the open song as [change] makes it. */
    private fun edit(change: Song.() -> Song) {
        // On failure _song keeps its old value and the error shows; the library reloads either
        // way.
        runCatching { repository.save(_song.value.change()) }
            .onSuccess { _song.value = it }
            .onFailure { _error.value = it.readable() }
        reload()
    }

    fun renameCurrentSong(title: String) {
        if (title.isNotBlank()) edit { copy(title = title.trim()) }
    }

    fun setCapo(capo: Int) = edit { copy(capo = capo) }

    fun openPart(name: String) {
        _state.value = SongState.PartView(name)
    }

    fun viewSong() {
        _state.value = SongState.SongView
    }

    fun backToLibrary() = open()

    fun backToEditor() {
        _error.value = null
        _state.value = SongState.Editor
    }

    fun backToPart() {
        (_state.value as? SongState.EditPartChord)?.let { _state.value = SongState.PartView(it.partName) }
    }

    fun renamePart(old: String, new: String) {
        val name = new.trim()
        // Names are trimmed, so " Chorus " becomes "Chorus"; an empty result or the unchanged name
        // does nothing.
        if (name.isEmpty() || name == old) return
        // A name held by another part sets the error and saves nothing, keeping part names unique.
        if (_song.value.parts.any { it.name == name }) {
            _error.value = R.string.part_name_taken
            return
        }
        _error.value = null
        edit { copy(parts = parts.map { if (it.name == old) it.copy(name = name) else it }) }
    }

    /**
     * The copy goes right after its original under the first free numbered name: with "Verse 2"
     * taken, duplicating "Verse" adds "Verse 3". An unknown name returns the song unchanged, but
     * edit still saves it.
     */
    fun duplicatePart(name: String) = edit {
        val index = parts.indexOfFirst { it.name == name }
        if (index < 0) return@edit this
        val copyName = generateSequence(2) { it + 1 }.map { "$name $it" }.first { n -> parts.none { it.name == n } }
        copy(parts = parts.toMutableList().apply { add(index + 1, parts[index].copy(name = copyName)) })
    }

    fun removePart(name: String) = edit { copy(parts = parts.filter { it.name != name }) }

    /**
     * The move removes first and inserts second, so to counts in the shortened list: [A, B, C]
     * with from 0 and to 2 gives [B, C, A]. Out-of-range indices leave the order as it was.
     */
    fun movePart(from: Int, to: Int) = edit {
        if (from !in parts.indices || to !in parts.indices) return@edit this
        copy(parts = parts.toMutableList().apply { add(to, removeAt(from)) })
    }

    fun editPartChord(index: Int) {
        (_state.value as? SongState.PartView)?.let { _state.value = SongState.EditPartChord(it.partName, index) }
    }

    /**
     * Changes the chord at the screen's index in the part named by the screen; nothing happens
     * outside EditPartChord.
     */
    private fun changePartChord(change: SongChord.() -> SongChord) {
        val s = _state.value as? SongState.EditPartChord ?: return
        edit {
            copy(parts = parts.map { part ->
                if (part.name != s.partName) part
                else Part(part.name, part.chords.mapIndexed { i, c -> if (i == s.index) c.change() else c })
            })
        }
    }

    fun correctPartChord(index: Int, chord: Chord) {
        val s = _state.value as? SongState.EditPartChord ?: return
        // The index is stored before the change, because changePartChord reads it from the state.
        _state.value = s.copy(index = index)
        // A new SongChord has no voicing, so correcting the chord drops the voicing picked
        // earlier.
        changePartChord { SongChord(chord) }
    }

    fun selectPartVoicing(voicing: Voicing) = changePartChord { copy(voicing = voicing) }

    fun editComment() {
        _state.value = SongState.Comment
    }

    fun commentDone(comment: String) {
        // The editor is shown again even when the save fails; the failure appears as the error.
        edit { copy(comment = comment.trim()) }
        _state.value = SongState.Editor
    }

    fun cancelComment() {
        _state.value = SongState.Editor
    }

    fun backupSongs(uri: Uri) {
        viewModelScope.launch {
            // Any failure becomes Failed with the message readable picks.
            _backupResult.value = runCatching { withContext(Dispatchers.IO) { writeSongsBackup(uri) } }
                .fold({ BackupResult.Exported }, { BackupResult.Failed(it.readable()) })
        }
    }

    fun restoreSongs(uri: Uri) {
        viewModelScope.launch {
            _backupResult.value = runCatching { withContext(Dispatchers.IO) { readSongsBackup(uri) } }
                .fold({ BackupResult.Restored(it) }, { BackupResult.Failed(it.readable()) })
            // Reloads after failure as well as success, since a restore can write songs before it
            // fails.
            reload()
        }
    }

    /** Runs [work] on the open song off the main thread; a failure shows as the screen's error. */
    private fun <T> withSong(work: (Song) -> T, done: (T) -> Unit) {
        // The song is read before launching, so edits made while the work runs do not change what
        // it works on.
        val song = _song.value
        viewModelScope.launch {
            runCatching { withContext(Dispatchers.IO) { work(song) } }.onSuccess(done).onFailure { _error.value = it.readable() }
        }
    }

    fun exportPdf(uri: Uri, nameStyle: NameStyle, naming: NoteNaming) =
        withSong({ writePdf(uri, it, nameStyle, naming) }) { _exported.value = true }

    fun sharePdf(nameStyle: NameStyle, naming: NoteNaming, fileName: String) =
        withSong({ sharePdf(fileName, it, nameStyle, naming) }) { _shareUri.value = it }

    /**
     * The consume functions clear an outcome once the UI has handled it, so it is not shown again.
     */
    fun consumeBackupResult() {
        _backupResult.value = null
    }

    fun consumeSaveResult() {
        _saveResult.value = null
    }

    fun consumeExported() {
        _exported.value = false
    }

    fun consumeShareUri() {
        _shareUri.value = null
    }

    /** The application's context in the language the app is set to, for texts made off screen. */
    fun localeContext(): Context {
        val app = getApplication<Application>()
        val locales = AppCompatDelegate.getApplicationLocales()
        // With no app-specific languages set, the application context already has the right
        // locale.
        if (locales.isEmpty) return app
        // The copy leaves the application's own configuration untouched.
        val config = Configuration(app.resources.configuration)
        config.setLocales(LocaleList.forLanguageTags(locales.toLanguageTags()))
        return app.createConfigurationContext(config)
    }

    private companion object {
        const val RECENT_COUNT = 5
    }
}
