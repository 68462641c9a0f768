/*
 * Shows a pending backup outcome as one long toast and then consumes it; a restore picks the
 * plural form from its song count, and a null value does nothing.
 */
package de.pellato.crystalball

import android.widget.Toast
import androidx.compose.runtime.State

internal fun showBackupResult(context: android.content.Context, songViewModel: SongViewModel, backupResult: State<BackupResult?>) {
    val result = backupResult.value ?: return
    val message = when (result) {
        is BackupResult.Exported -> context.getString(R.string.backup_exported)
        is BackupResult.Restored -> context.resources.getQuantityString(
            R.plurals.backup_restored, result.songs, result.songs
        )
        is BackupResult.Failed -> context.getString(result.reason)
    }
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    songViewModel.consumeBackupResult()
}
