/*
 * Forwards the toggle to DetectViewModel.setShowCapoOnStart for the capo sheet on the detect
 * screen.
 */
package de.pellato.crystalball

/** Bound reference to [DetectViewModel.setShowCapoOnStart]. */
internal class SetShowCapoOnStartRef(private val viewModel: DetectViewModel) : Function1<Boolean, Unit> {
    override fun invoke(on: Boolean) = viewModel.setShowCapoOnStart(on)
}
