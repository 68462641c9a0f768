package de.pellato.crystalball

import de.pellato.crystalball.audio.Chord
import de.pellato.crystalball.audio.ChordCandidate
import de.pellato.crystalball.chords.Voicing
import de.pellato.crystalball.songs.CapturedChord

/**
 * What the Detect screen shows while or after listening.
 */
sealed interface DetectState {

    /** Nothing is being listened to. */
    data object Idle : DetectState

    /**
     * A strum is being collected. [level] drives the live meter;
     * [heardStrum] tells whether a strum has been heard.
     */
    data class Listening(
        val level: Float = 0f,
        val heardStrum: Boolean = false,
    ) : DetectState

    /** Nothing was heard. */
    data object Silence : DetectState

    /**
     * The matcher's ranked [candidates], the chord currently [selected]
     * among them and an optional [voicing] for it.
     */
    data class Result(
        val candidates: List<ChordCandidate>,
        val selected: Chord,
        val voicing: Voicing? = null,
    ) : DetectState {
        /**
         * The candidates other than the selected chord, in ranking order,
         * at most [ALTERNATIVE_COUNT] of them.
         */
        val alternatives: List<ChordCandidate>
            get() = candidates
                .filter { it.chord != selected }
                .take(ALTERNATIVE_COUNT)
    }

    /**
     * Chord capture in progress. [captured] holds the chords captured so
     * far; [level] and [heardStrum] drive the meter as in [Listening].
     */
    data class Capturing(
        val captured: List<CapturedChord> = emptyList(),
        val level: Float = 0f,
        val heardStrum: Boolean = false,
    ) : DetectState

    /** The finished capture, offered for review. */
    data class CaptureReview(val captured: List<CapturedChord>) : DetectState

    /** Correcting the captured chord at [index]. */
    data class EditCaptured(
        val captured: List<CapturedChord>,
        val index: Int,
    ) : DetectState

    /** The user is choosing a chord by hand. */
    data class Browse(
        val chord: Chord,
        val voicing: Voicing? = null,
    ) : DetectState

    /**
     * Result.alternatives filters out the selected chord before taking ALTERNATIVE_COUNT, so it
     * still shows up to four others when the selected chord ranks high. For example, with six
     * candidates and the second one selected, the alternatives are the first, third, fourth and
     * fifth. With fewer than five candidates it shows every non-selected one. Selecting a chord
     * outside candidates leaves the first four candidates as alternatives.
     */
    companion object {
        /** Maximum number of alternatives shown next to the selected chord. */
        const val ALTERNATIVE_COUNT = 4
        const val VARIATION_COUNT = 10
    }
}
