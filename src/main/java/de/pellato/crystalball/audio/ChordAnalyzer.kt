package de.pellato.crystalball.audio

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Names the chord in a strummed sound: a chroma (energy per pitch class) from the spectral peaks
 * over the guitar's range, matched against every root and quality, the bass note weighing in.
 */
object ChordAnalyzer {
    private const val MAX_FFT = 8192
    private const val LOWEST_HZ = 70.0
    private const val HIGHEST_HZ = 1400.0
    private const val BASS_HZ = 330.0
    private const val BASS_BONUS = 0.1f

    /** The candidates for [samples] (mono, -1..1) at [sampleRate], best first; empty for silence. */
    fun analyze(samples: FloatArray, sampleRate: Int): List<ChordCandidate> {
        var n = 1
        while (n * 2 <= minOf(samples.size, MAX_FFT)) n *= 2
        if (n < 1024) return emptyList()
        val re = DoubleArray(n) { samples[it] * (0.5 - 0.5 * cos(2 * PI * it / (n - 1))) }
        val im = DoubleArray(n)
        fft(re, im)
        val mag = DoubleArray(n / 2) { hypot(re[it], im[it]) }
        val binHz = sampleRate.toDouble() / n
        val range = (LOWEST_HZ / binHz).toInt().coerceAtLeast(1)..(HIGHEST_HZ / binHz).toInt().coerceAtMost(n / 2 - 2)
        val loudest = range.maxOf { mag[it] }
        if (loudest <= 0.0) return emptyList()
        val chroma = DoubleArray(12)
        var bass = -1
        for (k in range) {
            if (mag[k] < loudest * 0.05 || mag[k] <= mag[k - 1] || mag[k] < mag[k + 1]) continue
            // Parabolic interpolation between the neighbouring bins gives the peak's frequency.
            val (a, b, c) = Triple(mag[k - 1], mag[k], mag[k + 1])
            val hz = (k + 0.5 * (a - c) / (a - 2 * b + c)) * binHz
            val pitch = (12 * ln(hz / 440.0) / ln(2.0)).roundToInt() + 69
            chroma[pitch.mod(12)] += mag[k]
            if (bass < 0 && hz <= BASS_HZ && mag[k] >= loudest * 0.2) bass = pitch.mod(12)
        }
        val norm = sqrt(chroma.sumOf { it * it })
        return (0 until 12).flatMap { root ->
            Quality.entries.map { quality ->
                val chord = Chord(root, quality)
                val tones = chord.pitchClasses
                val match = tones.sumOf { chroma[it] } / (sqrt(tones.size.toDouble()) * norm)
                ChordCandidate(chord, match.toFloat() + if (root == bass) BASS_BONUS else 0f)
            }
        }.sortedByDescending { it.score }
    }

    /** In-place radix-2 FFT; the size must be a power of two. */
    private fun fft(re: DoubleArray, im: DoubleArray) {
        val n = re.size
        var j = 0
        for (i in 1 until n) {
            var bit = n shr 1
            while (j and bit != 0) { j = j xor bit; bit = bit shr 1 }
            j = j or bit
            if (i < j) { re[i] = re[j].also { re[j] = re[i] }; im[i] = im[j].also { im[j] = im[i] } }
        }
        var len = 2
        while (len <= n) {
            val angle = -2 * PI / len
            for (start in 0 until n step len) {
                for (k in 0 until len / 2) {
                    val wr = cos(angle * k); val wi = sin(angle * k)
                    val u = start + k; val v = u + len / 2
                    val tr = re[v] * wr - im[v] * wi; val ti = re[v] * wi + im[v] * wr
                    re[v] = re[u] - tr; im[v] = im[u] - ti
                    re[u] += tr; im[u] += ti
                }
            }
            len = len shl 1
        }
    }
}
