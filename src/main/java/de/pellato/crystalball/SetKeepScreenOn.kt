/*
 * Binds a DetectViewModel, not a SongViewModel, into a Function1 over Boolean; invoke forwards the
 * flag to setKeepScreenOn.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package de.pellato.crystalball

import kotlin.jvm.internal.FunctionReferenceImpl

private class SetKeepScreenOn(model: DetectViewModel) : FunctionReferenceImpl(1, model, DetectViewModel::class.java, "setKeepScreenOn", "setKeepScreenOn(Z)V", 0), Function1<Boolean, Unit> { override fun invoke(on: Boolean) {
    (receiver as DetectViewModel).setKeepScreenOn(on)
} }
