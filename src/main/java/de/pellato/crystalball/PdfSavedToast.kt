package de.pellato.crystalball

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State

/** Shows a short "saved" toast once a PDF export has completed. */
internal fun showPdfSavedToast(context: Context, songViewModel: SongViewModel, exported: State<Boolean>) {
    if (exported.value) {
        Toast.makeText(context, context.getString(R.string.pdf_saved), Toast.LENGTH_SHORT).show()
        // Clearing the flag after the toast stops repeat calls from showing it again.
        songViewModel.consumeExported()
    }
}
