package de.pellato.crystalball

import androidx.activity.ComponentActivity
import kotlin.text.Regex

class MainActivity : ComponentActivity()

/** PDF file name for a song: the title without unsafe characters, or "song" if nothing is left. */
internal fun pdfFileName(title: String): String {
    /**
     * Keeps only ASCII letters, digits, space, ()_-. For example "Wonderwall / Live!" becomes
     * "Wonderwall  Live", with the inner double space kept.
     */
    val safeTitle = title.replace(Regex("[^A-Za-z0-9 ()_-]"), "").trim()
    /**
     * A title with only removed characters, such as "äöü", yields "song.pdf".
     */
    return safeTitle.ifEmpty { "song" } + ".pdf"
}
