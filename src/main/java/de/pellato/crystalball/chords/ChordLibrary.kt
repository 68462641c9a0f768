package de.pellato.crystalball.chords

import de.pellato.crystalball.R
import de.pellato.crystalball.audio.Chord
import java.util.concurrent.ConcurrentHashMap

/** The kind of shape a voicing is, with its name's string resource. */
enum class ShapeKind(val label: Int) {
    GRIP(R.string.shape_grip),
    ROOT_STRING(R.string.shape_root_string),
    MIDDLE_TRIAD(R.string.shape_middle_triad),
    TOP_TRIAD(R.string.shape_top_triad),
}

/**
 * One way to finger a chord: the fret of each string from low E to high E, counted from the capo
 * (0 is the open string, or the capo; -1 a muted string).
 */
data class Voicing(val frets: List<Int>, val shape: ShapeKind) {
    /** The fret a diagram starts at: 1 when the voicing fits the first four frets, else its lowest fretted one. */
    val firstFret: Int get() = if (frets.max() <= 4) 1 else frets.filter { it > 0 }.min()
}

/** Computes the voicings of every chord in standard tuning. */
object ChordLibrary {
    /** Standard tuning as MIDI notes, low E to high E. */
    val OPEN_STRINGS = listOf(40, 45, 50, 55, 59, 64)

    /** The highest fret that can be fingered without a capo. */
    private const val NECK_FRETS = 14
    private const val SPAN = 3
    private const val FULL_COUNT = 8
    private const val TRIAD_COUNT = 2

    private val cache = ConcurrentHashMap<Pair<Chord, Int>, List<Voicing>>()

    /**
     * The voicings of [shape] as fingered above a capo on fret [capo], the most playable first:
     * full grips and root-string shapes, then the top and middle triads.
     */
    fun voicingsFor(shape: Chord, capo: Int): List<Voicing> = cache.getOrPut(shape to capo) {
        val top = NECK_FRETS - capo
        val scored = mutableMapOf<Voicing, Float>()
        for (low in 1..top - SPAN) {
            fullVoicings(shape, low, low + SPAN).forEach { scored.merge(it.first, it.second, ::minOf) }
            triads(shape, low, low + SPAN).forEach { scored.merge(it.first, it.second, ::minOf) }
        }
        val ranked = scored.entries.sortedBy { it.value }.map { it.key }
        val full = ranked.filter { it.shape == ShapeKind.GRIP || it.shape == ShapeKind.ROOT_STRING }.take(FULL_COUNT)
        val triads = listOf(ShapeKind.TOP_TRIAD, ShapeKind.MIDDLE_TRIAD)
            .flatMap { kind -> ranked.filter { it.shape == kind }.take(TRIAD_COUNT) }
        full + triads
    }

    /** The tones a voicing must hold: all of them, but a perfect fifth may be left out. */
    private fun required(chord: Chord): Set<Int> =
        chord.quality.intervals.filter { it != 7 }.map { (chord.root + it).mod(12) }.toSet()

    /** For each string, the frets in [low]..[high] (and open) that sound a tone of [chord]. */
    private fun options(chord: Chord, string: Int, low: Int, high: Int): List<Int> =
        (listOf(0) + (low..high)).filter { (OPEN_STRINGS[string] + it).mod(12) in chord.pitchClasses }

    private fun fullVoicings(chord: Chord, low: Int, high: Int): List<Pair<Voicing, Float>> {
        val result = mutableListOf<Pair<Voicing, Float>>()
        fun walk(string: Int, frets: List<Int>) {
            if (string == 6) {
                score(chord, frets)?.let { result += it }
                return
            }
            // Muted strings only on the bass side, so the strings strummed lie together.
            val muteAllowed = frets.all { it < 0 }
            if (muteAllowed) walk(string + 1, frets + -1)
            options(chord, string, low, high).forEach { walk(string + 1, frets + it) }
        }
        walk(0, emptyList())
        return result
    }

    private fun score(chord: Chord, frets: List<Int>): Pair<Voicing, Float>? {
        val played = frets.indices.filter { frets[it] >= 0 }
        if (played.size < 4) return null
        val bass = OPEN_STRINGS[played.first()] + frets[played.first()]
        if (bass.mod(12) != chord.root) return null
        val tones = played.map { (OPEN_STRINGS[it] + frets[it]).mod(12) }.toSet()
        if (!tones.containsAll(required(chord))) return null
        val fingers = fingers(frets) ?: return null
        val open = frets.any { it == 0 }
        val highest = frets.max()
        val kind = if (open && highest <= 4) ShapeKind.GRIP else ShapeKind.ROOT_STRING
        val cost = highest + fingers * 0.5f + (6 - played.size) * 0.7f + if (kind == ShapeKind.GRIP) 0f else 1f
        return Voicing(frets, kind) to cost
    }

    /** How many fingers a fingering takes, a barre counting as one; null when it takes more than four. */
    private fun fingers(frets: List<Int>): Int? {
        val fretted = frets.filter { it > 0 }
        if (fretted.isEmpty()) return 0
        val lowest = fretted.min()
        val barre = fretted.count { it == lowest } >= 2 && frets.indexOfFirst { it == lowest }.let { first ->
            // A barre holds down every string above its first one, so none of those may be open.
            frets.drop(first).none { it == 0 }
        }
        val count = if (barre) 1 + fretted.count { it > lowest } else fretted.size
        return count.takeIf { it <= 4 }
    }

    private fun triads(chord: Chord, low: Int, high: Int): List<Pair<Voicing, Float>> {
        val need = required(chord).takeIf { it.size == 3 } ?: chord.pitchClasses.takeIf { it.size == 3 } ?: return emptyList()
        val groups = mapOf(3 to ShapeKind.TOP_TRIAD, 2 to ShapeKind.MIDDLE_TRIAD, 1 to ShapeKind.MIDDLE_TRIAD)
        return groups.flatMap { (first, kind) ->
            val choices = (first until first + 3).map { s -> (low..high).filter { (OPEN_STRINGS[s] + it).mod(12) in need } }
            choices[0].flatMap { a -> choices[1].flatMap { b -> choices[2].map { c -> listOf(a, b, c) } } }
                .filter { f -> f.mapIndexed { i, fret -> (OPEN_STRINGS[first + i] + fret).mod(12) }.toSet() == need }
                .map { f ->
                    val frets = List(6) { s -> if (s in first until first + 3) f[s - first] else -1 }
                    Voicing(frets, kind) to 3f + f.max() + (f.max() - f.min())
                }
        }
    }
}
