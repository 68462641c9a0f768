/*
 * Exposes commentDone as a one-argument function: the arity of 1 matches Function1, and invoke
 * passes the comment string straight to the model.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package de.pellato.crystalball

import kotlin.jvm.internal.FunctionReferenceImpl

private class CommentDone(model: SongViewModel) : FunctionReferenceImpl(1, model, SongViewModel::class.java, "commentDone", "commentDone(Ljava/lang/String;)V", 0), Function1<String, Unit> { override fun invoke(comment: String) {
    (receiver as SongViewModel).commentDone(comment)
} }
