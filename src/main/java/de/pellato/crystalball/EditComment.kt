/*
 * Wraps editComment as a no-argument function bound to one SongViewModel, which the receiver cast
 * recovers on each invoke.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package de.pellato.crystalball

import kotlin.jvm.internal.FunctionReferenceImpl

private class EditComment(model: SongViewModel) : FunctionReferenceImpl(0, model, SongViewModel::class.java, "editComment", "editComment()V", 0), Function0<Unit> { override fun invoke() {
    (receiver as SongViewModel).editComment()
} }
