/*
 * Exposes setThemeMode on a DetectViewModel as a Function1 over ThemeMode, so invoke hands the
 * chosen mode directly to the model.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package de.pellato.crystalball

import kotlin.jvm.internal.FunctionReferenceImpl

private class SetThemeMode(model: DetectViewModel) : FunctionReferenceImpl(1, model, DetectViewModel::class.java, "setThemeMode", "setThemeMode(Lde/pellato/crystalball/ThemeMode;)V", 0), Function1<ThemeMode, Unit> { override fun invoke(mode: ThemeMode) {
    (receiver as DetectViewModel).setThemeMode(mode)
} }
