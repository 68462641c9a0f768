package de.pellato.crystalball

import android.Manifest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import androidx.test.espresso.Espresso
import de.pellato.crystalball.audio.Chord
import de.pellato.crystalball.audio.Quality
import de.pellato.crystalball.chords.ChordLibrary
import de.pellato.crystalball.songs.CapturedChord
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CaptureTest {
    @get:Rule(order = 0)
    val fresh = FreshApp()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val vm get() = ViewModelProvider(rule.activity)[DetectViewModel::class.java]
    private val songVm get() = ViewModelProvider(rule.activity)[SongViewModel::class.java]
    private fun text(id: Int, vararg args: Any) = rule.activity.getString(id, *args)
    private fun strum(root: Int, quality: Quality) = Sound.strum(ChordLibrary.voicingsFor(Chord(root, quality), 0).first().frets)

    /** Captures the chords of [sound] from [button], and stops once [count] are caught. */
    private fun capture(button: Int, count: Int, vararg sound: FloatArray) {
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        Sound.feed(Sound.quiet(0.5), *sound)
        rule.onNodeWithText(text(button)).performClick()
        rule.waitUntil(10_000) { (vm.state.value as? DetectState.Capturing)?.captured?.size == count }
        rule.onNodeWithText(text(R.string.action_done)).performClick()
    }

    private fun save(part: Int, title: String?) {
        rule.onNodeWithText(text(R.string.action_save_as)).performClick()
        rule.onNode(hasText(text(part)) and !hasSetTextAction()).performClick()
        title?.let { t ->
            rule.onNode(hasSetTextAction() and hasText(text(R.string.save_song_title)))
                .performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString(t)) }
        }
        rule.onNodeWithText(text(R.string.action_save)).performClick()
        rule.waitForIdle()
    }

    @Test
    fun capturesChordsCorrectsThemAndSavesThemIntoASong() {
        Espresso.pressBack()
        val gap = Sound.quiet(0.3)
        capture(R.string.action_detect_multiple, 3, strum(0, Quality.MAJOR), gap, strum(7, Quality.MAJOR), gap, strum(9, Quality.MINOR))
        rule.onNodeWithText(rule.activity.resources.getQuantityString(R.plurals.captured_chords, 3, 3)).assertExists()
        rule.onAllNodesWithContentDescription(text(R.string.action_remove_chord))[1].performClick()
        rule.onNodeWithText("Am").performClick()
        rule.onNodeWithText("E").performClick()
        rule.onNodeWithText(text(R.string.action_done)).performClick()
        save(R.string.part_verse, "Test")
        assertEquals(text(R.string.save_capture_done, "Verse", "Test"), ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("C  Em").assertExists()

        capture(R.string.action_capture_part, 1, strum(2, Quality.MAJOR))
        save(R.string.part_chorus, null)
        val song = songVm.library.value.single()
        assertEquals(listOf("Verse", "Chorus"), song.parts.map { it.name })
        assertEquals(listOf(Chord(0, Quality.MAJOR), Chord(4, Quality.MINOR)), song.parts[0].chords.map { it.chord })
        rule.onNodeWithText("D").assertExists()
    }

    @Test
    fun captureStopsByItselfAndSilenceCatchesNothing() {
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        Sound.feed(Sound.quiet(DetectViewModel.CAPTURE_QUIET_SECONDS + 1.0))
        Espresso.pressBack()
        rule.onNodeWithText(text(R.string.action_detect_multiple)).performClick()
        rule.waitUntil(10_000) { vm.state.value is DetectState.CaptureReview }
        rule.onNodeWithText(text(R.string.capture_nothing_title)).assertExists()
    }

    @Test
    fun savingIntoASongDeletedMeanwhileFails() {
        rule.runOnUiThread { songVm.saveCapture(SaveTarget.Existing("gone"), "Verse", listOf(CapturedChord(Chord(0, Quality.MAJOR)))) }
        rule.waitForIdle()
        assertEquals(text(R.string.error_song_gone), ShadowToast.getTextOfLatestToast())
    }
}
