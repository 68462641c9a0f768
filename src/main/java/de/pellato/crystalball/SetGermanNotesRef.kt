/*
 * Forwards the toggle to DetectViewModel.setGermanNotes; SettingsScreen receives it as a callback.
 */
package de.pellato.crystalball

/** Bound reference to [DetectViewModel.setGermanNotes]. */
internal class SetGermanNotesRef(private val viewModel: DetectViewModel) : Function1<Boolean, Unit> {
    override fun invoke(on: Boolean) = viewModel.setGermanNotes(on)
}
