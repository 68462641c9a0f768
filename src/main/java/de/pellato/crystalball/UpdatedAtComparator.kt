package de.pellato.crystalball

import de.pellato.crystalball.songs.Song

/**
 * Orders songs by [Song.updatedAt], most recently updated first.
 */
internal class UpdatedAtComparator : Comparator<Song> {
    /**
     * The arguments are swapped, so later updatedAt values sort ahead of earlier ones.
     */
    override fun compare(o1: Song, o2: Song): Int = compareValues(o2.updatedAt, o1.updatedAt)
}
