package de.pellato.crystalball

import android.app.Application
import android.net.Uri

/**
 * Reads a backup previously written by [writeSongsBackup] into the library and
 * returns the count reported by [repository]'s import.
 *
 * @throws IllegalStateException if [uri] cannot be read
 */
internal suspend fun SongViewModel.readSongsBackup(uri: Uri): Int {
    // A null stream from the resolver becomes an error, so the import never starts on nothing.
    val input =
        getApplication<Application>().contentResolver.openInputStream(uri)
            ?: error("That file could not be read.")
    // The stream is closed whether or not the import succeeds.
    return input.use { repository.importFrom(it) }
}
