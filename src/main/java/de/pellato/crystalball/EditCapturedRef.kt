/*
 * Forwards an index to DetectViewModel.editCaptured, giving DetectScreen a one-argument callback
 * object.
 */
package de.pellato.crystalball

/** Bound reference to [DetectViewModel.editCaptured]. */
internal class EditCapturedRef(private val viewModel: DetectViewModel) : Function1<Int, Unit> {
    override fun invoke(index: Int) = viewModel.editCaptured(index)
}
