/*
 * Turns deleteSongs into a Function1 over a set of song ids, so a caller passes the whole
 * selection in one invoke.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package de.pellato.crystalball

import kotlin.jvm.internal.FunctionReferenceImpl

private class DeleteSongs(model: SongViewModel) : FunctionReferenceImpl(1, model, SongViewModel::class.java, "deleteSongs", "deleteSongs(Ljava/util/Set;)V", 0), Function1<Set<String>, Unit> { override fun invoke(ids: Set<String>) {
    (receiver as SongViewModel).deleteSongs(ids)
} }
