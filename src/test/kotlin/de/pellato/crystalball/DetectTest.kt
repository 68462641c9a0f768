/*
 * Runs Robolectric tests of chord detection at two levels: ChordAnalyzer and StrumGate directly on
 * synthesized samples, and the whole screen, where Sound.feed replaces the microphone and the test
 * waits on DetectViewModel's state. The rule orders make FreshApp reset the view-model factory
 * before the compose rule launches MainActivity. The UI tests must grant the permission, feed the
 * sound and tap the button in that order, then wait until the state becomes Result or Silence.
 */
package de.pellato.crystalball

import android.Manifest
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.test.espresso.Espresso
import de.pellato.crystalball.audio.Chord
import de.pellato.crystalball.audio.ChordAnalyzer
import de.pellato.crystalball.audio.GateVerdict
import de.pellato.crystalball.audio.NoteNaming
import de.pellato.crystalball.audio.Quality
import de.pellato.crystalball.audio.StrumGate
import de.pellato.crystalball.chords.ChordLibrary
import de.pellato.crystalball.ui.fretText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetectTest {
    @get:Rule(order = 0)
    val fresh = FreshApp()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Looked up on each read against the running activity, so it returns the same view model the
     * screen uses.
     */
    private val vm get() = ViewModelProvider(rule.activity)[DetectViewModel::class.java]
    /**
     * The first listed voicing's frets serve as the strummed sound, and the UI test expects that
     * voicing to be shown first.
     */
    private fun best(chord: Chord) = ChordLibrary.voicingsFor(chord, 0).first().frets

    @Test
    fun analysisRanksTheStrummedChordFirst() {
        val chords = listOf(Chord(0, Quality.MAJOR), Chord(9, Quality.MINOR), Chord(7, Quality.DOMINANT_7),
            Chord(2, Quality.MINOR_7), Chord(5, Quality.MAJOR_7), Chord(10, Quality.MAJOR), Chord(4, Quality.SUS4))
        // Each chord, strummed from its first voicing, must be the top-ranked analysis result.
        chords.forEach { chord ->
            assertEquals(chord, ChordAnalyzer.analyze(Sound.strum(best(chord)), DetectViewModel.SAMPLE_RATE).first().chord)
        }
        // A minor 7 and C 6 hold the same notes: the bass tells them apart.
        assertEquals(Chord(9, Quality.MINOR_7), ChordAnalyzer.analyze(Sound.strum(listOf(-1, 0, 2, 0, 1, 0)), 22050).first().chord)
        assertEquals(Chord(0, Quality.SIXTH), ChordAnalyzer.analyze(Sound.strum(listOf(-1, 3, 2, 2, 1, 0)), 22050).first().chord)
    }

    @Test
    fun roomNoiseAfterASilentWindowIsNoStrum() {
        // The first update gives the gate a silent window, so a faint level of 0.01 afterwards
        // stays QUIET instead of counting as a strum.
        val gate = StrumGate().apply { update(0f) }
        assertEquals(GateVerdict.QUIET, gate.update(0.01f))
    }

    private fun detect(vararg sound: FloatArray) {
        // The grant comes first; without it recording cannot start.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The source is installed before the tap, so the recording reads these samples in order
        // and then gets nothing more.
        Sound.feed(*sound)
        // Closes the capo sheet that covers the screen at start.
        Espresso.pressBack()
        rule.onNodeWithText(rule.activity.getString(R.string.action_detect_single)).performClick()
        // Polls for up to 10 seconds, because detection finishes off the main thread.
        rule.waitUntil(10_000) { vm.state.value.let { it is DetectState.Result || it is DetectState.Silence } }
    }

    @Test
    fun detectsAStrummedChordAndTakesAnAlternativeOrAnotherVoicing() {
        // Half a second of silence comes before the strum, as in the gate test.
        detect(Sound.quiet(0.5), Sound.strum(best(Chord(0, Quality.MAJOR))))
        rule.onNodeWithContentDescription(ChordLibrary.voicingsFor(Chord(0, Quality.MAJOR), 0)[0].fretText()).assertExists()
        rule.onNodeWithText("C").assertExists()
        // Index 3 requires that C major has at least four voicings.
        val other = ChordLibrary.voicingsFor(Chord(0, Quality.MAJOR), 0)[3]
        rule.onNodeWithContentDescription(other.fretText()).performScrollTo().performClick()
        assertEquals(other, (vm.state.value as DetectState.Result).voicing)
        val alternative = (vm.state.value as DetectState.Result).alternatives.first().chord
        // Tapping an alternative chord's name makes it the selected chord of the result.
        rule.onNodeWithText(alternative.name(NoteNaming.INTERNATIONAL)).performScrollTo().performClick()
        assertEquals(alternative, (vm.state.value as DetectState.Result).selected)
        rule.onNodeWithText(alternative.name(NoteNaming.INTERNATIONAL)).assertExists()
    }

    @Test
    fun silenceAloneGivesTheSilenceScreen() {
        // The silence outlasts the listening time by one second, so no strum is ever heard.
        detect(Sound.quiet(DetectViewModel.LISTEN_SECONDS + 1.0))
        rule.onNodeWithText(rule.activity.getString(R.string.silence_title)).assertExists()
    }
}
