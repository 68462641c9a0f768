/*
 * Exposes removePart as a one-argument function; invoke hands the part name to the bound model and
 * returns nothing itself.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package de.pellato.crystalball

import kotlin.jvm.internal.FunctionReferenceImpl

private class RemovePart(model: SongViewModel) : FunctionReferenceImpl(1, model, SongViewModel::class.java, "removePart", "removePart(Ljava/lang/String;)V", 0), Function1<String, Unit> { override fun invoke(name: String) {
    (receiver as SongViewModel).removePart(name)
} }
