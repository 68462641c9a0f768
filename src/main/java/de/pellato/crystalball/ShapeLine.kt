package de.pellato.crystalball

import de.pellato.crystalball.audio.Chord
import de.pellato.crystalball.chords.ShapeKind

/** One row of the guitar-shape reference. */
sealed interface ShapeLine {
    /** A chord with the shape it is fingered with, if any. */
    data class Fingered(val chord: Chord, val shape: ShapeKind?) : ShapeLine

    /** A chord shown only as it sounds. */
    data class Sounds(val chord: Chord) : ShapeLine
}
