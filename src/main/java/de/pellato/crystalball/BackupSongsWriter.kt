package de.pellato.crystalball

import android.app.Application
import android.net.Uri

/**
 * Backs up the song library into [uri] via [repository]'s export.
 *
 * @throws IllegalStateException if [uri] cannot be written to
 */
internal suspend fun SongViewModel.writeSongsBackup(uri: Uri) {
    // openOutputStream returns null when the provider cannot open the Uri, so that case becomes an
    // error rather than a silent empty backup.
    val output =
        getApplication<Application>().contentResolver.openOutputStream(uri)
            ?: error("That file could not be written.")
    output.use { repository.exportTo(it) }
}
