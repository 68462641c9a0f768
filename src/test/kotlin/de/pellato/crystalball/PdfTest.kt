/*
 * Runs Robolectric tests of exporting a saved song as a PDF, either saved through the document
 * picker or shared through a chooser. openSong sets the name style and German notes, saves the
 * song, and opens it from the drawer; menu then taps the export icon and one entry. The PDF's
 * content is checked line by line as text, which works with a shadow PdfDocument that writes each
 * drawn text on its own line. Both exports finish off the main thread, so the tests wait with
 * settleUntil.
 */
package de.pellato.crystalball

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import de.pellato.crystalball.audio.Chord
import de.pellato.crystalball.audio.Quality
import de.pellato.crystalball.songs.Part
import de.pellato.crystalball.songs.Song
import de.pellato.crystalball.songs.SongChord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PdfTest {
    @get:Rule(order = 0)
    val fresh = FreshApp()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun text(id: Int) = rule.activity.getString(id)

    /** Opens a song of two parts at capo 2 with shape names first and German note names. */
    private fun openSong() {
        val vm = ViewModelProvider(rule.activity)[DetectViewModel::class.java]
        val songVm = ViewModelProvider(rule.activity)[SongViewModel::class.java]
        val song = Song("s", "Wonderwall / Live!", 2, listOf(
            Part("Verse", listOf(SongChord(Chord(2, Quality.MAJOR)), SongChord(Chord(1, Quality.MINOR)))),
            Part("Chorus", listOf(SongChord(Chord(9, Quality.DOMINANT_7)))),
        ))
        // Settings and saving run on the main thread before navigation, so the song screen reads
        // them.
        rule.runOnUiThread {
            vm.setNameStyle(NameStyle.SHAPE_FIRST)
            vm.setGermanNotes(true)
            songVm.repository.save(song)
        }
        rule.openFromDrawer(R.string.drawer_songs)
        rule.onNodeWithText(song.title).performClick()
    }

    private fun menu(entry: Int) {
        rule.onNodeWithContentDescription(text(R.string.cd_export_pdf)).performClick()
        rule.onNodeWithText(text(entry)).performClick()
    }

    /**
     * Shape names at capo 2 lower each root by 2: D gives C, C sharp minor gives B minor, shown as
     * Hm with German names, and A7 gives G7. Each name must be a whole line, not a substring.
     */
    private fun assertSheet(content: String) =
        listOf("Wonderwall / Live!", "Verse", "C", "Hm", "Chorus", "G7").forEach { assertTrue(it, it in content.lines()) }

    @Test
    fun savesTheSongAsAFile() {
        openSong()
        menu(R.string.action_save_as_file)
        val shadow = shadowOf(rule.activity)
        val picker = shadow.nextStartedActivity
        // The slash and the exclamation mark are dropped from the title, leaving two spaces.
        assertEquals("Wonderwall  Live.pdf", picker.getStringExtra(Intent.EXTRA_TITLE))
        val file = File(rule.activity.cacheDir, "song.pdf")
        // Answers the picker with a file in the cache, which the app then writes.
        shadow.receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Writing is finished once the saved toast appears.
        rule.settleUntil { ShadowToast.getTextOfLatestToast() == text(R.string.pdf_saved) }
        assertSheet(file.readText())
    }

    @Test
    fun sharesTheSongAsPdf() {
        openSong()
        menu(R.string.action_share)
        var chooser: Intent? = null
        // Keeps the first started activity, which is the chooser.
        rule.settleUntil { shadowOf(rule.activity).nextStartedActivity?.also { chooser = it } != null }
        // The chooser wraps the actual send intent.
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The two spaces in the file name are encoded as %20%20 in the content URI.
        assertEquals("content://de.pellato.crystalball.files/shared/Wonderwall%20%20Live.pdf", uri.toString())
        assertSheet(rule.activity.contentResolver.openInputStream(uri)!!.reader().readText())
    }
}
