/*
 * Calls DetectViewModel.stopCapture when invoked; DetectScreen receives it as its stop callback.
 */
package de.pellato.crystalball

/** Bound reference to [DetectViewModel.stopCapture]. */
internal class StopCaptureRef(private val viewModel: DetectViewModel) : Function0<Unit> {
    override fun invoke() = viewModel.stopCapture()
}
