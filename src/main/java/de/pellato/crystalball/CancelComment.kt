/*
 * Exposes cancelComment on a given SongViewModel as a zero-argument function value, declared with
 * arity 0 to match Function0.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package de.pellato.crystalball

import kotlin.jvm.internal.FunctionReferenceImpl

private class CancelComment(model: SongViewModel) : FunctionReferenceImpl(0, model, SongViewModel::class.java, "cancelComment", "cancelComment()V", 0), Function0<Unit> { override fun invoke() {
    (receiver as SongViewModel).cancelComment()
} }
