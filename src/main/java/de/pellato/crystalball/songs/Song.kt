package de.pellato.crystalball.songs

import de.pellato.crystalball.Capo
import de.pellato.crystalball.audio.Chord
import de.pellato.crystalball.chords.ChordLibrary
import de.pellato.crystalball.chords.Voicing

/** A song of the song book: its parts at the song's own [capo]. */
data class Song(
    val id: String,
    val title: String,
    val capo: Int = 0,
    val parts: List<Part> = emptyList(),
    val comment: String = "",
    /** When the song was last saved, in milliseconds; 0 before the first save. */
    val updatedAt: Long = 0,
)

/** A named part of a song, such as the verse, with its chords in order. */
data class Part(val name: String, val chords: List<SongChord>)

/** A chord of a part: how it sounds, and the voicing picked for it (null: the best one). */
data class SongChord(val chord: Chord, val voicing: Voicing? = null)

/** A chord caught while capturing, as it sounded, with the voicing picked for it. */
data class CapturedChord(val chord: Chord, val voicing: Voicing? = null) {
    /** The chord for a song at [capo]; the picked voicing stays only where it plays at that capo. */
    fun toSongChord(capo: Int): SongChord =
        SongChord(chord, voicing?.takeIf { it in ChordLibrary.voicingsFor(Capo.shapeChord(chord, capo), capo) })
}

/** The song with [part] in place of the part of the same name, or appended when there is none. */
fun Song.upsertPart(part: Part): Song =
    if (parts.any { it.name == part.name }) copy(parts = parts.map { if (it.name == part.name) part else it })
    else copy(parts = parts + part)
