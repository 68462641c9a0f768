/*
 * Wraps viewSong as a no-argument function; each invoke calls it on the SongViewModel bound at
 * construction.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package de.pellato.crystalball

import kotlin.jvm.internal.FunctionReferenceImpl

private class ViewSong(model: SongViewModel) : FunctionReferenceImpl(0, model, SongViewModel::class.java, "viewSong", "viewSong()V", 0), Function0<Unit> { override fun invoke() {
    (receiver as SongViewModel).viewSong()
} }
