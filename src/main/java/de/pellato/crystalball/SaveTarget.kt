package de.pellato.crystalball

/**
 * Where a part should be saved.
 */
sealed interface SaveTarget {
    /** An existing song, identified by its id. */
    data class Existing(val id: String) : SaveTarget

    /** A new song with the given title and capo. */
    data class NewSong(val title: String, val capo: Int) : SaveTarget
}
