/*
 * Wraps duplicatePart as a one-argument function; the part name given to invoke reaches the bound
 * SongViewModel without any checks here.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package de.pellato.crystalball

import kotlin.jvm.internal.FunctionReferenceImpl

private class DuplicatePart(model: SongViewModel) : FunctionReferenceImpl(1, model, SongViewModel::class.java, "duplicatePart", "duplicatePart(Ljava/lang/String;)V", 0), Function1<String, Unit> { override fun invoke(name: String) {
    (receiver as SongViewModel).duplicatePart(name)
} }
