/*
 * Wraps DetectViewModel.backToCaptureReview as a no-argument function that DetectScreen receives
 * as a callback.
 */
package de.pellato.crystalball

/** Bound reference to [DetectViewModel.backToCaptureReview]. */
internal class BackToCaptureReviewRef(private val viewModel: DetectViewModel) : Function0<Unit> {
    override fun invoke() = viewModel.backToCaptureReview()
}
