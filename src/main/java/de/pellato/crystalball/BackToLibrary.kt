/*
 * Wraps a SongViewModel as a no-argument function; each invoke casts the stored receiver back and
 * calls backToLibrary.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package de.pellato.crystalball

import kotlin.jvm.internal.FunctionReferenceImpl

private class BackToLibrary(model: SongViewModel) : FunctionReferenceImpl(0, model, SongViewModel::class.java, "backToLibrary", "backToLibrary()V", 0), Function0<Unit> { override fun invoke() {
    (receiver as SongViewModel).backToLibrary()
} }
