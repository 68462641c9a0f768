/*
 * Forwards the chosen Chord to DetectViewModel.selectCapturedChord, giving DetectScreen a
 * one-argument callback object.
 */
package de.pellato.crystalball

import de.pellato.crystalball.audio.Chord

/** Bound reference to [DetectViewModel.selectCapturedChord]. */
internal class SelectCapturedChordRef(private val viewModel: DetectViewModel) : Function1<Chord, Unit> {
    override fun invoke(shape: Chord) = viewModel.selectCapturedChord(shape)
}
