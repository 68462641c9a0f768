package de.pellato.crystalball

/** Result of a backup export/restore. */
sealed interface BackupResult {
    data object Exported : BackupResult
    /**
     * Carries how many songs the restore brought back.
     */
    data class Restored(val songs: Int) : BackupResult
    data class Failed(val reason: Int) : BackupResult
}
