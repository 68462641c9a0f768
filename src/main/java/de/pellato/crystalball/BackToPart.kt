/*
 * Adapts a SongViewModel into a Function0 whose invoke forwards to backToPart on the model given
 * at construction.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package de.pellato.crystalball

import kotlin.jvm.internal.FunctionReferenceImpl

private class BackToPart(model: SongViewModel) : FunctionReferenceImpl(0, model, SongViewModel::class.java, "backToPart", "backToPart()V", 0), Function0<Unit> { override fun invoke() {
    (receiver as SongViewModel).backToPart()
} }
