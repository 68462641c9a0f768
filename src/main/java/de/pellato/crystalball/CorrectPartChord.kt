/*
 * Binds a SongViewModel into a two-argument function taking a part index and a Chord; invoke
 * forwards both unchanged to correctPartChord, in the order of the declared signature.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package de.pellato.crystalball

import de.pellato.crystalball.audio.Chord
import kotlin.jvm.internal.FunctionReferenceImpl

private class CorrectPartChord(model: SongViewModel) : FunctionReferenceImpl(2, model, SongViewModel::class.java, "correctPartChord", "correctPartChord(ILde/pellato/crystalball/audio/Chord;)V", 0), Function2<Int, Chord, Unit> { override fun invoke(index: Int, chord: Chord) {
    (receiver as SongViewModel).correctPartChord(index, chord)
} }
