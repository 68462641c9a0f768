/*
 * Wraps openPart as a one-argument function on a fixed SongViewModel, forwarding the part name
 * given to each invoke call.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package de.pellato.crystalball

import kotlin.jvm.internal.FunctionReferenceImpl

private class OpenPart(model: SongViewModel) : FunctionReferenceImpl(1, model, SongViewModel::class.java, "openPart", "openPart(Ljava/lang/String;)V", 0), Function1<String, Unit> { override fun invoke(name: String) {
    (receiver as SongViewModel).openPart(name)
} }
