package de.pellato.crystalball

import de.pellato.crystalball.chords.ChordLibrary
import org.robolectric.shadows.ShadowAudioRecord
import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.pow
import kotlin.math.sin

/** Made-up guitar sound for the microphone: strums of a voicing's notes with harmonics and a decay. */
object Sound {
    private const val RATE = DetectViewModel.SAMPLE_RATE

    fun quiet(seconds: Double) = FloatArray((seconds * RATE).toInt())

    /** The strings of [frets] (low E first, -1 muted) struck one after the other, ringing out. */
    fun strum(frets: List<Int>, capo: Int = 0, seconds: Double = 1.0) = FloatArray((seconds * RATE).toInt()) { i ->
        frets.withIndex().filter { it.value >= 0 }.sumOf { (s, fret) ->
            val t = i.toDouble() / RATE - s * 0.01
            if (t < 0) 0.0 else {
                val hz = 440 * 2.0.pow((ChordLibrary.OPEN_STRINGS[s] + capo + fret - 69) / 12.0)
                (1..3).sumOf { h -> sin(2 * PI * hz * h * t) / h } * exp(-3 * t) * 0.08
            }
        }.toFloat()
    }

    /** Feeds [parts] one after the other to every AudioRecord; then the microphone waits, giving nothing. */
    fun feed(vararg parts: FloatArray) {
        val all = parts.reduce(FloatArray::plus)
        var pos = 0
        val source = object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                val count = minOf(sizeInShorts, all.size - pos)
                for (i in 0 until count) audioData[offsetInShorts + i] = (all[pos++] * 32767).toInt().toShort()
                return count
            }
        }
        ShadowAudioRecord.setSourceProvider { source }
    }
}
