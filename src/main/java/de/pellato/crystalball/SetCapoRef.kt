/*
 * Forwards a capo value to DetectViewModel.setCapo for the detect screen's capo sheet.
 */
package de.pellato.crystalball

/** Bound reference to [DetectViewModel.setCapo]. */
internal class SetCapoRef(private val viewModel: DetectViewModel) : Function1<Int, Unit> {
    override fun invoke(capo: Int) = viewModel.setCapo(capo)
}
