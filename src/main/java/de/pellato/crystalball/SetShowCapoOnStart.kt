/*
 * Wraps setShowCapoOnStart on a DetectViewModel as a one-argument function; the boolean given to
 * invoke is passed straight through.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package de.pellato.crystalball

import kotlin.jvm.internal.FunctionReferenceImpl

private class SetShowCapoOnStart(model: DetectViewModel) : FunctionReferenceImpl(1, model, DetectViewModel::class.java, "setShowCapoOnStart", "setShowCapoOnStart(Z)V", 0), Function1<Boolean, Unit> { override fun invoke(on: Boolean) {
    (receiver as DetectViewModel).setShowCapoOnStart(on)
} }
