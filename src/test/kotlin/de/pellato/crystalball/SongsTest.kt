/*
 * Tests songs at three levels: SongStore directly on a folder, SongViewModel calls run on the UI
 * thread, and the Compose library and editor screens of MainActivity. The shared fixture is one
 * song with capo 2 and two parts: Verse holding c and am, and Chorus holding am. Persistence is
 * checked by building a new SongViewModel on the application, apart from the activity's one, and
 * reading what it lists.
 */
package de.pellato.crystalball

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.hasSetTextAction
import androidx.lifecycle.ViewModelProvider
import de.pellato.crystalball.audio.Chord
import de.pellato.crystalball.audio.Quality
import de.pellato.crystalball.chords.ChordLibrary
import de.pellato.crystalball.songs.Part
import de.pellato.crystalball.songs.Song
import de.pellato.crystalball.songs.SongChord
import de.pellato.crystalball.songs.SongStore
import de.pellato.crystalball.songs.upsertPart
import de.pellato.crystalball.ui.fretText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SongsTest {
    @get:Rule(order = 0)
    val fresh = FreshApp()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * This is a getter, so each use asks the provider of the current activity instead of keeping
     * one instance.
     */
    private val songVm get() = ViewModelProvider(rule.activity)[SongViewModel::class.java]
    private fun text(id: Int, vararg args: Any) = rule.activity.getString(id, *args)
    private val c = SongChord(Chord(0, Quality.MAJOR))
    /**
     * am carries an explicit voicing, the second one listed for its chord at capo 0, while c
     * carries none.
     */
    private val am = SongChord(Chord(9, Quality.MINOR), ChordLibrary.voicingsFor(Chord(9, Quality.MINOR), 0)[1])
    private val song = Song("s1", "First", 2, listOf(Part("Verse", listOf(c, am)), Part("Chorus", listOf(am))), "Slow")

    @Test
    fun storeRoundTripsSongsAndListsPastAnUnreadableFile() {
        val folder = File(rule.activity.filesDir, "test-songs")
        val store = SongStore(folder)
        // save returns the song with updatedAt set, and that returned value is what list must give
        // back.
        val saved = store.save(song)
        assertTrue(saved.updatedAt > 0)
        File(folder, "broken.json").writeText("{ not json")
        // A second store on the same folder lists only the saved song, skipping the unparseable
        // file instead of failing.
        assertEquals(listOf(saved), SongStore(folder).list())
        // The && runs list on this store before reading unreadable, so the flag is expected to be
        // set by that call.
        assertTrue(store.list().isNotEmpty() && store.unreadable)
    }

    @Test
    fun partRules() {
        val verse = Part("Verse", listOf(am))
        // Upserting a part whose name exists replaces it in place. A new name, Bridge, is appended
        // instead, giving three parts.
        assertEquals(listOf(verse, song.parts[1]), song.upsertPart(verse).parts)
        assertEquals(3, song.upsertPart(Part("Bridge", listOf(c))).parts.size)
        rule.runOnUiThread {
            songVm.openSong(songVm.repository.save(song))
            songVm.renamePart("Verse", "Chorus")
            // A rename onto an existing part name is refused with part_name_taken in error, and
            // Verse keeps its name.
            assertEquals(R.string.part_name_taken, songVm.error.value)
            songVm.duplicatePart("Verse")
            songVm.movePart(0, 5)
            // The expected order puts the copy right after its original and leaves the rest
            // unchanged. So moving index 0 to 5, past the last of three parts, is expected to
            // change nothing.
            assertEquals(listOf("Verse", "Verse 2", "Chorus"), songVm.song.value.parts.map { it.name })
        }
    }

    @Test
    fun libraryListsNewestFirstAndDeletesSelectedSongs() {
        rule.openFromDrawer(R.string.drawer_songs)
        rule.onNodeWithText(text(R.string.library_empty_title)).assertExists()
        rule.runOnUiThread {
            listOf("Old", "Middle", "New").forEach { songVm.repository.save(song.copy(id = it, title = it)) }
            songVm.reload()
        }
        // The songs were saved Old, Middle, New, so the library lists them in reverse order of
        // saving.
        assertEquals(listOf("New", "Middle", "Old"), songVm.library.value.map { it.title })
        // A long click starts a selection with New, and a plain click then adds Old, making the
        // count two.
        rule.onNodeWithText("New").performTouchInput { longClick() }
        rule.onNodeWithText("Old").performClick()
        rule.onNodeWithText(rule.activity.resources.getQuantityString(R.plurals.selection_count, 2, 2)).assertExists()
        rule.onNodeWithContentDescription(text(R.string.cd_delete_selected)).performClick()
        rule.onNodeWithText(text(R.string.action_delete)).performClick()
        // The deletion is confirmed through a fresh view model, not only through the activity's
        // list.
        assertEquals(listOf("Middle"), SongViewModel(rule.activity.application).library.value.map { it.title })
    }

    @Test
    fun editorRenamesCommentsAndEditsPartsAndTheirChords() {
        rule.runOnUiThread { songVm.repository.save(song) }
        rule.openFromDrawer(R.string.drawer_songs)
        rule.onNodeWithText("First").performClick()
        rule.onNodeWithText(text(R.string.action_add_comment)).performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("Capo and strum")
        rule.onNodeWithText(text(R.string.action_save_comment)).performClick()
        rule.onNodeWithContentDescription(text(R.string.action_rename_song)).performClick()
        rule.onNode(hasSetTextAction()).performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("Renamed")) }
        rule.onNodeWithText(text(R.string.action_rename)).performClick()
        rule.onNodeWithText("Chorus").performTouchInput { longClick() }
        rule.onNodeWithText(text(R.string.action_duplicate)).performClick()
        rule.onNodeWithText("Verse").performTouchInput { longClick() }
        rule.onNodeWithText(text(R.string.action_delete)).performClick()
        // onNodeWithText matches the whole text by default, so Chorus 2 does not clash with
        // Chorus.
        rule.onNodeWithText("Chorus").performClick()
        rule.onNodeWithText("Am").performClick()
        rule.onNodeWithText("F").performClick()
        // Picking F while editing Am keeps the minor quality, so the stored root is 5. The
        // voicings are looked up for root 3 with 2, the song's capo, as second argument, and the
        // stored chord holds the second of them.
        val f = ChordLibrary.voicingsFor(Chord(3, Quality.MINOR), 2)
        rule.onNodeWithContentDescription(f[1].fretText()).performClick()
        val again = SongViewModel(rule.activity.application)
        val stored = again.library.value.single()
        assertEquals(listOf(stored), again.recentSongs.value)
        assertEquals("Renamed", stored.title)
        assertEquals("Capo and strum", stored.comment)
        assertEquals(listOf("Chorus", "Chorus 2"), stored.parts.map { it.name })
        assertEquals(listOf(SongChord(Chord(5, Quality.MINOR), f[1])), stored.parts[0].chords)
        repeat(2) { rule.onNodeWithContentDescription(text(R.string.action_back)).performClick() }
        // View song lies outside the visible area, so it is scrolled into view before the tap.
        rule.onNodeWithText(text(R.string.action_view_song)).performScrollTo().performClick()
        rule.onNodeWithText(text(R.string.song_view_readonly)).assertExists()
        rule.onNodeWithText(text(R.string.song_capo_note, 2)).assertExists()
    }
}
