package de.pellato.crystalball.audio

/** How note letters are spelled. */
enum class NoteNaming(private val names: List<String>) {
    INTERNATIONAL(listOf("C", "C#", "D", "Eb", "E", "F", "F#", "G", "Ab", "A", "Bb", "B")),

    /** German: B is called H, and B flat is called B. */
    GERMAN(listOf("C", "C#", "D", "Eb", "E", "F", "F#", "G", "Ab", "A", "B", "H"));

    /** The name of pitch class [pitchClass] (0 = C). */
    fun note(pitchClass: Int): String = names[pitchClass.mod(12)]
}

/**
 * The chord qualities told apart, as semitones above the root; [extended] puts a quality in the
 * chord library's extended tier.
 */
enum class Quality(val suffix: String, val intervals: List<Int>, val extended: Boolean = false) {
    MAJOR("", listOf(0, 4, 7)),
    MINOR("m", listOf(0, 3, 7)),
    DOMINANT_7("7", listOf(0, 4, 7, 10)),
    MAJOR_7("maj7", listOf(0, 4, 7, 11)),
    MINOR_7("m7", listOf(0, 3, 7, 10)),
    SUS2("sus2", listOf(0, 2, 7), true),
    SUS4("sus4", listOf(0, 5, 7), true),
    SIXTH("6", listOf(0, 4, 7, 9), true),
    DIMINISHED("dim", listOf(0, 3, 6), true),
    AUGMENTED("aug", listOf(0, 4, 8), true),
}

/** A chord: its [root] pitch class (0 = C .. 11 = B) and its [quality]. */
data class Chord(val root: Int, val quality: Quality) {
    /** The pitch classes the chord holds. */
    val pitchClasses: Set<Int> get() = quality.intervals.map { (root + it).mod(12) }.toSet()

    fun name(naming: NoteNaming): String = naming.note(root) + quality.suffix
}

/** A chord the analysis considered, with how well the sound matched it (higher is better). */
data class ChordCandidate(val chord: Chord, val score: Float)
