/*
 * Forwards the chosen Voicing to DetectViewModel.selectCapturedVoicing, giving DetectScreen a
 * one-argument callback object.
 */
package de.pellato.crystalball

import de.pellato.crystalball.chords.Voicing

/** Bound reference to [DetectViewModel.selectCapturedVoicing]. */
internal class SelectCapturedVoicingRef(private val viewModel: DetectViewModel) : Function1<Voicing, Unit> {
    override fun invoke(voicing: Voicing) = viewModel.selectCapturedVoicing(voicing)
}
