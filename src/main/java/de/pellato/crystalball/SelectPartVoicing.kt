/*
 * Exposes selectPartVoicing as a one-argument function over Voicing from the chords package; each
 * invoke casts the receiver back to SongViewModel and passes the voicing unchanged.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")

package de.pellato.crystalball

import de.pellato.crystalball.chords.Voicing
import kotlin.jvm.internal.FunctionReferenceImpl

private class SelectPartVoicing(model: SongViewModel) : FunctionReferenceImpl(1, model, SongViewModel::class.java, "selectPartVoicing", "selectPartVoicing(Lde/pellato/crystalball/chords/Voicing;)V", 0), Function1<Voicing, Unit> { override fun invoke(voicing: Voicing) {
    (receiver as SongViewModel).selectPartVoicing(voicing)
} }
