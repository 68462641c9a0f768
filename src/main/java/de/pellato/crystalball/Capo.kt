package de.pellato.crystalball

import de.pellato.crystalball.audio.Chord
import de.pellato.crystalball.audio.NoteNaming
import de.pellato.crystalball.chords.ShapeKind

/**
 * The capo rewrite, as one pure function.
 *
 * It owns a single opinion: `sounding = shape + capo  (mod 12)`. Every label
 * and voicing goes through here, so the invariant has exactly one definition.
 */
object Capo {

    const val MAX_FRET = 7

    /** The chord you finger in a standard shape to *sound* the given one. */
    fun shapeChord(sounding: Chord, capo: Int): Chord =
        if (capo == 0) {
            sounding
        } else {
            // Int.mod keeps the root in 0..11 where % would go negative: root 2 with capo 5 gives
            // -3, which wraps to 9.
            Chord((sounding.root - capo).mod(12), sounding.quality)
        }

    /** The title every surface shows first. */
    fun title(
        sounding: Chord,
        capo: Int,
        style: NameStyle,
        naming: NoteNaming = NoteNaming.INTERNATIONAL,
    ): String = when {
        // Without a capo the shape and the sound match, so the style makes no difference.
        capo == 0 -> sounding.name(naming)
        style == NameStyle.SOUNDING_FIRST -> sounding.name(naming)
        else -> shapeChord(sounding, capo).name(naming)
    }

    /** The shape line under the title. Null whenever it would repeat the title. */
    fun shapeLine(sounding: Chord, capo: Int, style: NameStyle,
                  shape: ShapeKind? = null): ShapeLine? = when {
        // With no capo the shape line would only repeat the title, so it is dropped.
        capo == 0 -> null
        // Sounds-first: the title is the sound; the line shows the fingered
        // shape, carrying the given shape kind along.
        style == NameStyle.SOUNDING_FIRST -> ShapeLine.Fingered(shapeChord(sounding, capo), shape)
        else -> ShapeLine.Sounds(sounding)
    }

    /** The compact name of the chord. */
    fun shortName(sounding: Chord, capo: Int, style: NameStyle,
                  naming: NoteNaming = NoteNaming.INTERNATIONAL): String =
        if (capo == 0 || style == NameStyle.SOUNDING_FIRST) {
            // This follows the same rule as title, so the compact name and the title always agree.
            sounding.name(naming)
        } else {
            shapeChord(sounding, capo).name(naming)
        }
}
