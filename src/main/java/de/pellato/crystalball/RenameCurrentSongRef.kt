/*
 * Forwards a new title to SongViewModel.renameCurrentSong as a one-argument function object.
 */
package de.pellato.crystalball

/** Bound reference to [SongViewModel.renameCurrentSong]. */
internal class RenameCurrentSongRef(private val viewModel: SongViewModel) : Function1<String, Unit> {
    override fun invoke(title: String) = viewModel.renameCurrentSong(title)
}
