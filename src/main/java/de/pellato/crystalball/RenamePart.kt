/*
 * Wraps renamePart as a two-argument function whose invoke passes the current part name first and
 * the replacement name second.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package de.pellato.crystalball

import kotlin.jvm.internal.FunctionReferenceImpl

private class RenamePart(model: SongViewModel) : FunctionReferenceImpl(2, model, SongViewModel::class.java, "renamePart", "renamePart(Ljava/lang/String;Ljava/lang/String;)V", 0), Function2<String, String, Unit> { override fun invoke(old: String, new: String) {
    (receiver as SongViewModel).renamePart(old, new)
} }
