package de.pellato.crystalball

import android.app.Application
import android.net.Uri
import de.pellato.crystalball.audio.NoteNaming
import de.pellato.crystalball.songs.Song
import de.pellato.crystalball.ui.SongPdf

/**
 * Writes [song] as a PDF sheet into [uri].
 *
 * @throws IllegalStateException if [uri] cannot be written to
 */
internal fun SongViewModel.writePdf(uri: Uri, song: Song, nameStyle: NameStyle, naming: NoteNaming) {
    val output =
        getApplication<Application>().contentResolver.openOutputStream(uri)
            ?: error("could not write to that file")
    // use closes the stream even when rendering throws, so a half-written file is not left open.
    output.use { stream -> SongPdf.write(localeContext(), song, nameStyle, naming, stream) }
}
