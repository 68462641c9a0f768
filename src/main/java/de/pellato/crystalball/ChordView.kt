package de.pellato.crystalball

import de.pellato.crystalball.audio.Chord
import de.pellato.crystalball.audio.NoteNaming
import de.pellato.crystalball.chords.ChordLibrary
import de.pellato.crystalball.chords.Voicing

/** One sounding chord, ready to render. */
data class ChordView(
    /** Key + quality, at the settings' spelling. */
    val sounding: Chord,
    /** What your fingers hold, at the settings' spelling. */
    val shape: Chord,
    val title: String,
    val capo: Int,
    val nameStyle: NameStyle,
    val noteNaming: NoteNaming,
    val voicings: List<Voicing>,
    /** A voicing the player picked as theirs — the first voicing is the default. */
    val chosen: Voicing? = null,
) {
    /**
     * Falls back to the first voicing when nothing was chosen or the chosen one is not in the
     * list. This throws if voicings is empty. The variations filter removes every voicing equal to
     * this one, duplicates included.
     */
    val best: Voicing get() = voicings.firstOrNull { it == chosen } ?: voicings.first()

    /** The shape line under the title — null whenever it would repeat the title. */
    val shapeLine: ShapeLine? get() = Capo.shapeLine(sounding, capo, nameStyle, best.shape)

    /** The alternates, at most 10 — the best pick excluded. */
    val variations: List<Voicing> get() = voicings.filter { it != best }.take(DetectState.VARIATION_COUNT)

    companion object {
        /** Builds the view from the chord and the settings. */
        fun of(sounding: Chord, settings: Settings, chosen: Voicing? = null): ChordView {
            // Voicings are looked up by the fingered shape, not the sounding chord, because the
            // capo supplies the difference.
            val shape = Capo.shapeChord(sounding, settings.capo)
            return ChordView(
                sounding = sounding,
                shape = shape,
                title = Capo.title(sounding, settings.capo, settings.nameStyle, settings.noteNaming),
                capo = settings.capo,
                nameStyle = settings.nameStyle,
                noteNaming = settings.noteNaming,
                voicings = ChordLibrary.voicingsFor(shape, settings.capo),
                chosen = chosen,
            )
        }
    }
}
