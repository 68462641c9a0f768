/*
 * Binds renameSong into a Function2 over two strings; invoke forwards the song id first and the
 * new title second to the model.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package de.pellato.crystalball

import kotlin.jvm.internal.FunctionReferenceImpl

private class RenameSong(model: SongViewModel) : FunctionReferenceImpl(2, model, SongViewModel::class.java, "renameSong", "renameSong(Ljava/lang/String;Ljava/lang/String;)V", 0), Function2<String, String, Unit> { override fun invoke(id: String, title: String) {
    (receiver as SongViewModel).renameSong(id, title)
} }
