package de.pellato.crystalball

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

/** Clears the keep-screen-on flag of [view] when disposed. */
class KeepScreenOnDisposable(private val view: View) : DisposableEffectResult {
    override fun dispose() {
        // Runs when the effect leaves composition, so the screen may sleep again.
        view.keepScreenOn = false
    }
}
