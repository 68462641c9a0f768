package de.pellato.crystalball

/**
 * Which song screen is currently shown.
 */
sealed interface SongState {
    /**
     * Viewing the song comment.
     */
    data object Comment : SongState

    /**
     * Viewing the whole song.
     */
    data object SongView : SongState

    /** Inspecting a single part. */
    data class PartView(val partName: String) : SongState

    /**
     * Editing the song.
     */
    data object Editor : SongState

    /** Editing the chord at [index] inside a part. */
    data class EditPartChord(val partName: String, val index: Int) : SongState

    /**
     * Browsing the song library.
     */
    data object Library : SongState
}
