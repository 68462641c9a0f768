/*
 * Forwards an index to DetectViewModel.removeCaptured, giving DetectScreen a one-argument callback
 * object.
 */
package de.pellato.crystalball

/** Bound reference to [DetectViewModel.removeCaptured]. */
internal class RemoveCapturedRef(private val viewModel: DetectViewModel) : Function1<Int, Unit> {
    override fun invoke(index: Int) = viewModel.removeCaptured(index)
}
