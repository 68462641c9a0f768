/*
 * Binds openSong into a Function1 over Song; the signature string names the Song class in the
 * songs package, matching the parameter type invoke accepts.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package de.pellato.crystalball

import de.pellato.crystalball.songs.Song
import kotlin.jvm.internal.FunctionReferenceImpl

private class OpenSong(model: SongViewModel) : FunctionReferenceImpl(1, model, SongViewModel::class.java, "openSong", "openSong(Lde/pellato/crystalball/songs/Song;)V", 0), Function1<Song, Unit> { override fun invoke(song: Song) {
    (receiver as SongViewModel).openSong(song)
} }
