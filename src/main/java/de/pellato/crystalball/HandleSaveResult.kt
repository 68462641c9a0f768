/*
 * Handles one pending save outcome, if any: success shows a long toast with the part and song
 * names, clears the capture target, switches to detection and shows the song list; failure only
 * toasts its reason string.
 */
package de.pellato.crystalball

import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal fun handleSaveResult(
    context: android.content.Context,
    viewModel: DetectViewModel,
    songViewModel: SongViewModel,
    saveResult: State<SaveResult?>,
    captureTarget: MutableState<String?>,
    showSongs: MutableState<Boolean>,
) {
    val result = saveResult.value ?: return
    when (result) {
        is SaveResult.Saved -> {
            Toast.makeText(
                context,
                context.getString(R.string.save_capture_done, result.partName, result.songTitle),
                Toast.LENGTH_LONG,
            ).show()
            captureTarget.value = null
            viewModel.showDetect()
            showSongs.value = true
        }
        is SaveResult.Failed -> {
            Toast.makeText(context, context.getString(result.reason), Toast.LENGTH_LONG).show()
        }
    }
    // Runs after both branches, so either outcome is consumed once it has been shown.
    songViewModel.consumeSaveResult()
}
