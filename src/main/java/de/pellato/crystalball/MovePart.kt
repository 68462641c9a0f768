/*
 * Exposes movePart as a two-argument function; invoke passes the source and target positions in
 * that order, from then to.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package de.pellato.crystalball

import kotlin.jvm.internal.FunctionReferenceImpl

private class MovePart(model: SongViewModel) : FunctionReferenceImpl(2, model, SongViewModel::class.java, "movePart", "movePart(II)V", 0), Function2<Int, Int, Unit> { override fun invoke(from: Int, to: Int) {
    (receiver as SongViewModel).movePart(from, to)
} }
