package de.pellato.crystalball.audio

/**
 * Pure decision logic for strum detection — no Android, no audio I/O.
 *
 * Rather than keying off an absolute RMS threshold, the gate tracks the *ambient noise floor*
 * and only calls something a strum when it clearly rises above that floor, or when a string is
 * already sounding and gets re-struck with a fresh jump in level. The floor creeps upward slowly
 * so a louder room raises the bar gradually.
 */
class StrumGate {

    private var sounding: Boolean = false
    /**
     * Starts at Float.MAX_VALUE so the first window that isn't silent snaps the floor down to its level;
     * until then usableFloor falls back to NOISE_FLOOR_MAX.
     */
    var noiseFloor: Float = Float.MAX_VALUE
        private set
    private var previousRms: Float = 0f

    /** Feed the RMS of the latest analysis window; returns whether it should be treated as a strum. */
    fun update(rms: Float): GateVerdict {
        // The floor is updated before the thresholds are read, so a quieter window lowers the bar
        // it is judged against.
        trackFloor(rms)

        val wasSounding = sounding
        // Hysteresis: a ringing string stays on until it drops below the lower off threshold. With
        // a floor of 0.01, it turns on above 0.022 and turns off at or below 0.014.
        val nowSounding = if (wasSounding) rms > offThreshold else rms > onThreshold
        sounding = nowSounding
        val verdict = when {
            !nowSounding -> GateVerdict.QUIET
            !wasSounding -> GateVerdict.STRUM
            // String still ringing — count a clean re-strike: a fresh jump over the previous
            // window AND comfortably above the on threshold.
            rms > previousRms * RESTRUM_RISE && rms > onThreshold * RESTRUM_FLOOR_FACTOR -> GateVerdict.STRUM
            else -> GateVerdict.SOUNDING
        }
        // Stored even when quiet, so a re-strike is always compared with the window just before
        // it.
        previousRms = rms
        return verdict
    }

    /** Level a quiet input has to exceed to start sounding. */
    val onThreshold: Float
        get() = maxOf(usableFloor * ON_RATIO, ABS_MIN_RMS)

    // Lower bound is ABS_MIN_RMS scaled by roughly OFF_RATIO / ON_RATIO.
    private val offThreshold: Float
        get() = maxOf(usableFloor * OFF_RATIO, 0.0009545454f)

    /** Noise floor capped so a single loud transient can't lock the gate above the strum peak. */
    private val usableFloor: Float
        get() = minOf(noiseFloor, NOISE_FLOOR_MAX)

    private fun trackFloor(rms: Float) {
        // A silent window (RMS 0, e.g. as the microphone starts) is no room noise: a floor of 0
        // could never creep up again.
        if (rms <= 0f) return
        noiseFloor = if (rms < noiseFloor) {
            rms // snap fast onto a genuine quieter floor
        } else {
            // Each louder window raises the floor by 1.6%, for example from 0.01 to 0.01016.
            FLOOR_CREEP * noiseFloor // creep slowly so loud passages don't instantly raise the bar
        }
    }

    private companion object {
        const val ON_RATIO = 2.2f
        const val OFF_RATIO = 1.4f
        const val FLOOR_CREEP = 1.016f
        const val RESTRUM_RISE = 1.8f

        /** Absolute minimum level for the on threshold. */
        const val ABS_MIN_RMS = 0.0015f

        /** A re-strike has to exceed the on threshold by this factor. */
        const val RESTRUM_FLOOR_FACTOR = 1.5f

        /** The floor is capped here for the thresholds, so a single loud transient seen as the
         *  floor can't push the bar above what a real strum produces. */
        const val NOISE_FLOOR_MAX = 0.02f
    }
}
