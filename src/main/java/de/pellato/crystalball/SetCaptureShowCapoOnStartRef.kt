/*
 * Forwards the toggle to DetectViewModel.setShowCapoOnStart for the capo sheet over the song
 * screen.
 */
package de.pellato.crystalball

/** Bound reference to [DetectViewModel.setShowCapoOnStart]. */
internal class SetCaptureShowCapoOnStartRef(private val viewModel: DetectViewModel) : Function1<Boolean, Unit> {
    override fun invoke(on: Boolean) = viewModel.setShowCapoOnStart(on)
}
