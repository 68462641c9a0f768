/*
 * Binds editPartChord into a Function1 taking an Int index; the signature string records a
 * primitive int parameter, matching that argument.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package de.pellato.crystalball

import kotlin.jvm.internal.FunctionReferenceImpl

private class EditPartChord(model: SongViewModel) : FunctionReferenceImpl(1, model, SongViewModel::class.java, "editPartChord", "editPartChord(I)V", 0), Function1<Int, Unit> { override fun invoke(index: Int) {
    (receiver as SongViewModel).editPartChord(index)
} }
