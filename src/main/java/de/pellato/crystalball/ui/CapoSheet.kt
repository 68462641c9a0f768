/*
 * Shows a modal bottom sheet for choosing the capo fret and for whether this sheet appears when
 * the app starts. It only reads `settings` and never changes it. Each chip tap and switch flip
 * goes out through `onCapo` or `onShowOnStart`, so the selection moves only once the caller passes
 * back an updated `Settings`. Dismissing the sheet calls `onClose`, and the sheet does not hide
 * itself.
 */
package de.pellato.crystalball.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.pellato.crystalball.Capo
import de.pellato.crystalball.R
import de.pellato.crystalball.Settings

/** The capo sheet: no capo or a fret up to [Capo.MAX_FRET], and whether it shows on start. */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun CapoSheet(
    settings: Settings,
    onCapo: (Int) -> Unit,
    onShowOnStart: (Boolean) -> Unit,
    onClose: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onClose) {
        Column(Modifier.padding(horizontal = 24.dp).padding(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(stringResource(R.string.capo_title), style = MaterialTheme.typography.titleLarge)
            Text(stringResource(R.string.capo_explainer))
            // A capo of 0 means no capo and gets the "none set" text. Any other value is put into
            // the "set to" text, so a capo of 3 reads as the `capo_set_to` string with 3.
            Text(
                if (settings.capo == 0) stringResource(R.string.capo_none_set)
                else stringResource(R.string.capo_set_to, settings.capo),
                style = MaterialTheme.typography.titleSmall,
            )
            // Builds one chip for each value from 0 to `Capo.MAX_FRET` inclusive, which is
            // `MAX_FRET` + 1 chips, and the row wraps. Chip 0 is labelled as no capo. A chip is
            // selected only when it equals `settings.capo`, so a capo outside that range leaves
            // every chip unselected.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                (0..Capo.MAX_FRET).forEach { fret ->
                    FilterChip(
                        selected = settings.capo == fret,
                        onClick = { onCapo(fret) },
                        label = {
                            Text(if (fret == 0) stringResource(R.string.capo_none) else stringResource(R.string.capo_at, fret))
                        },
                    )
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.capo_show_on_start), Modifier.weight(1f))
                // The switch's checked state comes from `settings`, and its new value goes
                // straight to `onShowOnStart`.
                Switch(settings.showCapoOnStart, onShowOnStart)
            }
        }
    }
}
