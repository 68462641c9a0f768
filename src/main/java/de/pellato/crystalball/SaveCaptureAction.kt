package de.pellato.crystalball

import de.pellato.crystalball.songs.CapturedChord
import de.pellato.crystalball.songs.Part
import de.pellato.crystalball.songs.Song
import de.pellato.crystalball.songs.upsertPart
import kotlinx.coroutines.launch

/**
 * Persists [captured] as the "[name]" part of the song [target] names
 * and leaves the saved song open in the editor.
 * Failures, and a song that can no longer be found, surface as
 * [SaveResult.Failed].
 */
fun SongViewModel.saveCapture(target: SaveTarget, name: String, captured: List<CapturedChord>) {
    songScope.launch {
        val base: Song =
            when (target) {
                is SaveTarget.NewSong -> {
                    val title = target.title.trim()
                    // Nothing is saved under a blank title.
                    if (title.isEmpty()) return@launch
                    emptySong(capo = target.capo).copy(title = title)
                }
                is SaveTarget.Existing -> {
                    // A failed listing is recorded as the result first, so the "song gone" message
                    // below does not replace the real cause.
                    val listed = runCatching { repository.list() }
                    listed.exceptionOrNull()?.let { _saveResult.value = SaveResult.Failed(it.readable()) }
                    // A song that is not there anymore (deleted while the user was
                    // capturing, or records that could not be read) cannot be saved over.
                    listed.getOrNull()?.firstOrNull { it.id == target.id }
                        ?: run {
                            // Only set when no earlier failure was stored, keeping the more
                            // specific message.
                            if (_saveResult.value == null) {
                                _saveResult.value = SaveResult.Failed(R.string.error_song_gone)
                            }
                            return@launch
                        }
                }
            }
        // Captured chords are converted relative to the target song's capo, so an existing song
        // uses its own capo, not the capture's.
        val newPart = Part(name, captured.map { it.toSongChord(base.capo) })
        runCatching { repository.save(base.upsertPart(newPart)) }
            .onSuccess { saved ->
                _song.value = saved
                _state.value = SongState.Editor
                _saveResult.value = SaveResult.Saved(saved.title, name)
            }
            .onFailure { _saveResult.value = SaveResult.Failed(it.readable()) }
        // The list is reloaded after both success and failure so it matches what was stored.
        reload()
    }
}
