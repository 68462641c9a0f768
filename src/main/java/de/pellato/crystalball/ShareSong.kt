package de.pellato.crystalball

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.State
import de.pellato.crystalball.songs.Song

/** Opens the system share sheet for a song that was just exported as a PDF. */
internal fun shareSong(
    activity: MainActivity,
    songViewModel: SongViewModel,
    shareUri: State<Uri?>,
    song: State<Song>,
) {
    // A null URI means no pending share, so nothing is consumed.
    val fileUri = shareUri.value ?: return
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "application/pdf"
        putExtra(Intent.EXTRA_STREAM, fileUri)
        putExtra(Intent.EXTRA_TITLE, song.value.title)
        // Without this grant, the receiving app cannot read the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // A null chooser title leaves the system's default heading.
    activity.startActivity(Intent.createChooser(send, null))
    // Consumed after launch so each export opens the share sheet once.
    songViewModel.consumeShareUri()
}
