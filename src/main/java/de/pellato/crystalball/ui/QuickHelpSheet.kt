/*
 * Shows a scrollable bottom sheet of quick help: a title, then four heading-and-body pairs in a
 * fixed order, then an OK button. Both OK and dismissing the sheet call `onDismiss`, and the sheet
 * does not close itself, so the caller must stop showing it.
 */
package de.pellato.crystalball.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.pellato.crystalball.R

/** A short help: detecting, the capo, the words used, and what to do about a wrong chord. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QuickHelpSheet(onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        // The content scrolls so that the longer help texts fit on small screens.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.help_title), style = MaterialTheme.typography.titleLarge)
            // Each pair holds string resource ids for a title and its body, shown in this order:
            // detecting, capo, vocabulary, wrong chord.
            listOf(
                R.string.help_detecting_title to R.string.help_detecting_body,
                R.string.help_capo_title to R.string.help_capo_body,
                R.string.help_vocabulary_title to R.string.help_vocabulary_body,
                R.string.help_wrong_chord_title to R.string.help_wrong_chord_body,
            ).forEach { (title, body) ->
                Text(stringResource(title), style = MaterialTheme.typography.titleSmall)
                Text(stringResource(body))
            }
            // OK sits at the end of the row and calls `onDismiss`, just as dismissing the sheet
            // does.
            TextButton(onDismiss, Modifier.align(Alignment.End)) { Text(stringResource(R.string.action_ok)) }
        }
    }
}
