/*
 * Forwards a chosen Voicing to DetectViewModel.selectVoicing; DetectScreen receives it as its
 * voicing callback.
 */
package de.pellato.crystalball

import de.pellato.crystalball.chords.Voicing

/** Bound reference to [DetectViewModel.selectVoicing]. */
internal class SelectVoicingRef(private val viewModel: DetectViewModel) : Function1<Voicing, Unit> {
    override fun invoke(voicing: Voicing) = viewModel.selectVoicing(voicing)
}
