/*
 * Drives the Detect screen and keeps the user's settings. Settings are read from shared
 * preferences once, at construction, and every setter goes through update, which publishes the new
 * value and writes all keys back. The screen state moves from Idle to Listening or Capturing and
 * on to Result, Silence, Browse, CaptureReview or EditCaptured. Any change that replaces the
 * screen cancels the running microphone job first. listen opens the recorder in a coroutine, and
 * record loops over windows: it feeds each window's RMS to StrumGate, fills a strum buffer and
 * hands the full buffer to ChordAnalyzer.
 */
package de.pellato.crystalball

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import de.pellato.crystalball.audio.Chord
import de.pellato.crystalball.audio.ChordAnalyzer
import de.pellato.crystalball.audio.GateVerdict
import de.pellato.crystalball.audio.NoteNaming
import de.pellato.crystalball.audio.Quality
import de.pellato.crystalball.audio.StrumGate
import de.pellato.crystalball.chords.Voicing
import de.pellato.crystalball.songs.CapturedChord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.sqrt

/** The Detect screen's state, the microphone, and the settings. */
class DetectViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The keys read below must match the ones update writes.
     */
    private val prefs = application.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * A missing key falls back to the default shown; a stored value is always an enum name written
     * by update.
     */
    private val _settings = MutableStateFlow(
        Settings(
            capo = prefs.getInt("capo", 0),
            nameStyle = NameStyle.valueOf(prefs.getString("nameStyle", null) ?: NameStyle.SOUNDING_FIRST.name),
            noteNaming = NoteNaming.valueOf(prefs.getString("noteNaming", null) ?: NoteNaming.INTERNATIONAL.name),
            keepScreenOn = prefs.getBoolean("keepScreenOn", false),
            themeMode = ThemeMode.valueOf(prefs.getString("themeMode", null) ?: ThemeMode.SYSTEM.name),
            showCapoOnStart = prefs.getBoolean("showCapoOnStart", true),
        )
    )
    val settings: StateFlow<Settings> = _settings

    private val _state = MutableStateFlow<DetectState>(DetectState.Idle)
    val state: StateFlow<DetectState> = _state

    private var listening: Job? = null

    /**
     * Applies change, publishes the result, then rewrites every key in one asynchronous apply, so
     * the stored file always mirrors the whole Settings object.
     */
    private fun update(change: Settings.() -> Settings) {
        val s = _settings.value.change()
        _settings.value = s
        prefs.edit().putInt("capo", s.capo).putString("nameStyle", s.nameStyle.name)
            .putString("noteNaming", s.noteNaming.name).putBoolean("keepScreenOn", s.keepScreenOn)
            .putString("themeMode", s.themeMode.name).putBoolean("showCapoOnStart", s.showCapoOnStart).apply()
    }

    /**
     * The capo is clamped to 0..Capo.MAX_FRET, so -1 is stored as 0.
     */
    fun setCapo(capo: Int) = update { copy(capo = capo.coerceIn(0, Capo.MAX_FRET)) }
    fun setShowCapoOnStart(on: Boolean) = update { copy(showCapoOnStart = on) }
    /**
     * true selects GERMAN and false INTERNATIONAL.
     */
    fun setGermanNotes(on: Boolean) = update { copy(noteNaming = if (on) NoteNaming.GERMAN else NoteNaming.INTERNATIONAL) }
    fun setNameStyle(style: NameStyle) = update { copy(nameStyle = style) }
    fun setKeepScreenOn(on: Boolean) = update { copy(keepScreenOn = on) }
    fun setThemeMode(mode: ThemeMode) = update { copy(themeMode = mode) }

    /**
     * Checked on every read rather than cached, so a permission granted since the last read shows
     * at once.
     */
    val hasMicPermission: Boolean
        get() = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED

    fun detect() = listen(capture = false)
    fun detectOnPermissionGranted() = detect()
    fun startCapture() = listen(capture = true)
    fun startCaptureOnPermissionGranted() = startCapture()

    /**
     * Cancelling before the state is set stops the record loop at its next suspension, so it can
     * no longer overwrite the new state.
     */
    private fun show(state: DetectState) {
        listening?.cancel()
        _state.value = state
    }

    fun cancel() = show(DetectState.Idle)
    fun showDetect() = show(DetectState.Idle)
    /**
     * Root 7 is G in both namings, so the chord browser opens on G major.
     */
    fun showChords() = show(DetectState.Browse(Chord(7, Quality.MAJOR)))

    /**
     * Has an effect only while capturing; the chords caught so far move to the review screen and
     * the microphone job stops.
     */
    fun stopCapture() {
        (_state.value as? DetectState.Capturing)?.let { show(DetectState.CaptureReview(it.captured)) }
    }

    /**
     * In Result the voicing is reset to null so a voicing picked for the previous chord is not
     * kept; Browse is rebuilt from the chord alone. Other states ignore the call.
     */
    fun select(chord: Chord) {
        when (val s = _state.value) {
            is DetectState.Result -> _state.value = s.copy(selected = chord, voicing = null)
            is DetectState.Browse -> _state.value = DetectState.Browse(chord)
            else -> {}
        }
    }

    /**
     * In any state other than Result or Browse the call is ignored.
     */
    fun selectVoicing(voicing: Voicing) {
        when (val s = _state.value) {
            is DetectState.Result -> _state.value = s.copy(voicing = voicing)
            is DetectState.Browse -> _state.value = s.copy(voicing = voicing)
            else -> {}
        }
    }

    /**
     * An index outside the list leaves it unchanged; removing 1 from [G, C, D] gives [G, D].
     */
    fun removeCaptured(index: Int) {
        val s = _state.value as? DetectState.CaptureReview ?: return
        _state.value = DetectState.CaptureReview(s.captured.filterIndexed { i, _ -> i != index })
    }

    /**
     * EditCaptured keeps the whole list as well as the index, so leaving the editor can rebuild
     * the review screen.
     */
    fun editCaptured(index: Int) {
        val s = _state.value as? DetectState.CaptureReview ?: return
        _state.value = DetectState.EditCaptured(s.captured, index)
    }

    /**
     * Only the element at the edited index changes; outside EditCaptured nothing happens.
     */
    private fun changeCaptured(change: CapturedChord.() -> CapturedChord) {
        val s = _state.value as? DetectState.EditCaptured ?: return
        _state.value = s.copy(captured = s.captured.mapIndexed { i, c -> if (i == s.index) c.change() else c })
    }

    /**
     * A new CapturedChord has no voicing, so changing the chord drops the voicing picked for the
     * old one.
     */
    fun selectCapturedChord(chord: Chord) = changeCaptured { CapturedChord(chord) }
    fun selectCapturedVoicing(voicing: Voicing) = changeCaptured { copy(voicing = voicing) }

    fun backToCaptureReview() {
        (_state.value as? DetectState.EditCaptured)?.let { _state.value = DetectState.CaptureReview(it.captured) }
    }

    /**
     * Reads the microphone in windows; each window's RMS goes to the [StrumGate], and the sound
     * after each strum is analysed. Detecting ends on the first chord, or in Silence after
     * [LISTEN_SECONDS]; capturing adds every chord until [CAPTURE_QUIET_SECONDS] of quiet.
     */
    @SuppressLint("MissingPermission")
    private fun listen(capture: Boolean) {
        // Only one listening job may write the state at a time.
        listening?.cancel()
        // Set before the coroutine starts, so the screen shows listening even before the recorder
        // opens.
        _state.value = if (capture) DetectState.Capturing() else DetectState.Listening()
        listening = viewModelScope.launch {
            val record = runCatching {
                // If getMinBufferSize returns a negative error code, maxOf falls back to WINDOW *
                // 4 = 4096 bytes, which holds two 1024-sample windows of 16-bit audio.
                val min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
                AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, maxOf(min, WINDOW * 4)).also { it.startRecording() }
            }.getOrElse {
                // Any exception while building or starting the recorder returns the screen to
                // Idle.
                _state.value = DetectState.Idle
                return@launch
            }
            // finally also runs when the job is cancelled. stop is wrapped so that a failure there
            // cannot skip release.
            try {
                record(record, capture)
            } finally {
                runCatching { record.stop() }
                record.release()
            }
        }
    }

    private suspend fun record(record: AudioRecord, capture: Boolean) {
        val gate = StrumGate()
        val window = ShortArray(WINDOW)
        // Non-null only while the samples after a strum are being collected.
        var strum: FloatArray? = null
        var filled = 0
        var heard = false
        // Counts consecutive QUIET windows; any other verdict resets it.
        var quietWindows = 0
        var windows = 0
        val captured = mutableListOf<CapturedChord>()
        while (true) {
            // The blocking read runs on the IO dispatcher so the main thread stays free.
            val read = withContext(Dispatchers.IO) { record.read(window, 0, WINDOW) }
            // A zero count or negative error code skips the window without counting it.
            if (read <= 0) continue
            windows++
            var sum = 0.0
            // Samples are scaled to -1..1 by 32768, so full-scale noise gives an RMS near 1.
            for (i in 0 until read) sum += (window[i] / 32768.0).let { it * it }
            val rms = sqrt(sum / read).toFloat()
            val verdict = gate.update(rms)
            if (verdict == GateVerdict.QUIET) quietWindows++ else quietWindows = 0
            // A strum heard while a buffer is still filling starts nothing new.
            if (verdict == GateVerdict.STRUM && strum == null) {
                heard = true
                // 8192 samples at 22050 Hz is about 0.37 s, exactly eight full windows, counting
                // the window that held the strum.
                strum = FloatArray(ANALYSIS_SAMPLES)
                filled = 0
            }
            strum?.let { buffer ->
                val count = minOf(read, buffer.size - filled)
                for (i in 0 until count) buffer[filled + i] = window[i] / 32768f
                filled += count
            }
            val full = strum?.takeIf { filled == it.size }
            if (full != null) {
                strum = null
                // The analysis runs on the Default dispatcher.
                val candidates = withContext(Dispatchers.Default) { ChordAnalyzer.analyze(full, SAMPLE_RATE) }
                if (!capture && candidates.isNotEmpty()) {
                    // Detection ends on the first non-empty analysis. The screen gets the best 12
                    // of the 120 candidates (12 roots times 10 qualities) with the best one
                    // selected.
                    _state.value = DetectState.Result(candidates.take(CANDIDATES), candidates.first().chord)
                    return
                }
                // Capturing keeps only the top candidate; an empty result, as for silence, adds
                // nothing.
                candidates.firstOrNull()?.let { captured += CapturedChord(it.chord) }
            }
            // rms 0.1 gives level 0.5; any rms of 0.2 or more gives 1.
            val level = (rms * LEVEL_GAIN).coerceAtMost(1f)
            if (capture) {
                // 5 * 22050 / 1024 is 107 windows in integer division, about 5 s. Capture never
                // ends while a strum buffer is still filling.
                if (quietWindows >= CAPTURE_QUIET_SECONDS * SAMPLE_RATE / WINDOW && strum == null) {
                    _state.value = DetectState.CaptureReview(captured.toList())
                    return
                }
                // toList hands the state a snapshot, not the list the loop keeps adding to.
                _state.value = DetectState.Capturing(captured.toList(), level, heard)
            } else {
                // 8 * 22050 / 1024 is 172 windows, counted from the start whether or not anything
                // was heard, so strums that gave no candidates still end in Silence.
                if (windows >= LISTEN_SECONDS * SAMPLE_RATE / WINDOW && strum == null) {
                    _state.value = DetectState.Silence
                    return
                }
                _state.value = DetectState.Listening(level, heard)
            }
        }
    }

    companion object {
        const val SAMPLE_RATE = 22050
        /**
         * One window is 1024 samples, about 46 ms at SAMPLE_RATE.
         */
        const val WINDOW = 1024
        const val ANALYSIS_SAMPLES = 8192
        const val LISTEN_SECONDS = 8
        const val CAPTURE_QUIET_SECONDS = 5
        private const val CANDIDATES = 12
        private const val LEVEL_GAIN = 5f
    }
}
