/*
 * Forwards the chosen NameStyle to DetectViewModel.setNameStyle; SettingsScreen receives it as a
 * callback.
 */
package de.pellato.crystalball

/** Bound reference to [DetectViewModel.setNameStyle]. */
internal class SetNameStyleRef(private val viewModel: DetectViewModel) : Function1<NameStyle, Unit> {
    override fun invoke(style: NameStyle) = viewModel.setNameStyle(style)
}
