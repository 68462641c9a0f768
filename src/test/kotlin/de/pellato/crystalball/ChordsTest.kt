package de.pellato.crystalball

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.test.espresso.Espresso
import de.pellato.crystalball.audio.Chord
import de.pellato.crystalball.audio.NoteNaming
import de.pellato.crystalball.audio.Quality
import de.pellato.crystalball.chords.ChordLibrary
import de.pellato.crystalball.ui.fretText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChordsTest {
    @get:Rule(order = 0)
    val fresh = FreshApp()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()
    private val vm get() = ViewModelProvider(rule.activity)[DetectViewModel::class.java]

    @Test
    fun voicingsSoundTheChordsNotesAndNoOthers() {
        for (capo in listOf(0, 3)) for (root in listOf(0, 4, 7, 10)) for (quality in Quality.entries) {
            val shape = Chord(root, quality)
            val voicings = ChordLibrary.voicingsFor(shape, capo)
            assertTrue("$shape at capo $capo", voicings.size > 4)
            voicings.forEach { v ->
                val sounding = v.frets.indices.filter { v.frets[it] >= 0 }
                    .map { (ChordLibrary.OPEN_STRINGS[it] + capo + v.frets[it]).mod(12) }.toSet()
                val wanted = Capo.title(Chord((root + capo) % 12, quality), 0, NameStyle.SOUNDING_FIRST)
                assertTrue("$wanted ${v.fretText()}", Chord((root + capo) % 12, quality).pitchClasses.containsAll(sounding))
                val optionalFifth = setOf((root + capo + 7) % 12)
                assertTrue("$wanted ${v.fretText()}", sounding.containsAll(Chord((root + capo) % 12, quality).pitchClasses - optionalFifth))
                assertTrue(v.frets.all { it <= 14 - capo })
            }
        }
        assertEquals("x 3 2 0 1 0", ChordLibrary.voicingsFor(Chord(0, Quality.MAJOR), 0).first().fretText())
    }

    @Test
    fun namesFollowNamingStyleAndCapo() {
        val bFlat = Chord(10, Quality.MINOR_7)
        assertEquals("Bbm7", bFlat.name(NoteNaming.INTERNATIONAL))
        assertEquals("Bm7", bFlat.name(NoteNaming.GERMAN))
        assertEquals("H", Chord(11, Quality.MAJOR).name(NoteNaming.GERMAN))
        val d = Chord(2, Quality.MAJOR)
        assertEquals("D", Capo.title(d, 2, NameStyle.SOUNDING_FIRST))
        assertEquals("C", Capo.title(d, 2, NameStyle.SHAPE_FIRST))
        assertEquals(Chord(0, Quality.MAJOR), (Capo.shapeLine(d, 2, NameStyle.SOUNDING_FIRST) as ShapeLine.Fingered).chord)
        assertEquals(ShapeLine.Sounds(d), Capo.shapeLine(d, 2, NameStyle.SHAPE_FIRST))
        assertEquals("A", Capo.title(Chord(2, Quality.MAJOR), 5, NameStyle.SHAPE_FIRST))
    }

    @Test
    fun chordLibraryShowsAChordItsVoicingsAndTheShapeAtTheCapo() {
        val best = { chord: Chord, capo: Int -> ChordLibrary.voicingsFor(chord, capo).map { it.fretText() } }
        rule.openFromDrawer(R.string.drawer_chord_library)
        rule.onNodeWithContentDescription(best(Chord(7, Quality.MAJOR), 0)[0]).assertExists()
        rule.onNodeWithText("E").performClick()
        rule.onNodeWithText("Em").performClick()
        rule.onNodeWithContentDescription(best(Chord(4, Quality.MINOR), 0)[0]).assertExists()
        rule.onNodeWithText("Esus4").performClick()
        val sus4 = best(Chord(4, Quality.SUS4), 0)
        rule.onNodeWithContentDescription(sus4[0]).assertExists()
        rule.onNodeWithContentDescription(sus4[2]).performScrollTo().performClick()
        val chosen = (vm.state.value as DetectState.Browse).voicing!!
        assertEquals(sus4[2], chosen.fretText())

        rule.onNodeWithContentDescription(rule.activity.getString(R.string.capo_none_set)).performClick()
        rule.onNodeWithText(rule.activity.getString(R.string.capo_at, 2)).performClick()
        Espresso.pressBack()
        rule.onNodeWithText("D").performClick()
        rule.onAllNodesWithText("D")[1].performClick()
        rule.onNodeWithText(rule.activity.getString(R.string.shape_line_fingered, "C"), substring = true).assertExists()
        rule.runOnUiThread { vm.setGermanNotes(true) }
        rule.onNodeWithText("H").performClick()
        rule.onAllNodesWithText("H").assertCountEquals(3)
    }
}
