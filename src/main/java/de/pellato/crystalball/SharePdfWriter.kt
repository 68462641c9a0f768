package de.pellato.crystalball

import android.app.Application
import android.net.Uri
import androidx.core.content.FileProvider
import de.pellato.crystalball.audio.NoteNaming
import de.pellato.crystalball.songs.Song
import de.pellato.crystalball.ui.SongPdf
import java.io.File

/**
 * Renders [song] as a PDF into the shareable cache area under [fileName] and
 * returns a content [Uri] for handing it to another app. Earlier exports are
 * removed first, so the folder holds only the current one.
 */
internal fun SongViewModel.sharePdf(fileName: String, song: Song, nameStyle: NameStyle, naming: NoteNaming): Uri {
    val context = getApplication<Application>()
    val directory = File(context.cacheDir, "shared").apply {
        // Old exports are deleted before the new one is written; listFiles returns null if the
        // folder is missing yet.
        listFiles()?.forEach { it.delete() }
        // The folder is created after the clean-up, so the first share still has somewhere to
        // write.
        mkdirs()
    }
    val file = File(directory, fileName)
    file.outputStream().use { output ->
        SongPdf.write(localeContext(), song, nameStyle, naming, output)
    }
    // The authority must match the FileProvider declared for this package, or getUriForFile
    // throws.
    return FileProvider.getUriForFile(context, "${context.packageName}.files", file)
}
