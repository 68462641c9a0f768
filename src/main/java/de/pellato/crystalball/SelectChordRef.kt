/*
 * Forwards a chosen Chord to DetectViewModel.select; DetectScreen receives it as a callback.
 */
package de.pellato.crystalball

import de.pellato.crystalball.audio.Chord

/** Bound reference to [DetectViewModel.select]. */
internal class SelectChordRef(private val viewModel: DetectViewModel) : Function1<Chord, Unit> {
    override fun invoke(shape: Chord) = viewModel.select(shape)
}
