package de.pellato.crystalball.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.outlined.GraphicEq
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.LibraryMusic
import androidx.compose.material.icons.outlined.MusicNote
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.pellato.crystalball.R
import de.pellato.crystalball.songs.Song

/**
 * The app's side drawer, built on a Material 3 [ModalDrawerSheet].
 *
 * Drawer items: detect, songs, chord manager, settings and support, a "recent songs" section
 * label before the last-opened songs, then the quick-help entry anchored to the bottom of the
 * sheet.
 *
 * @param onDetect Invoked when the user taps the detect entry.
 * @param onSongs Invoked when the user taps the songs entry.
 * @param onShowChords Invoked when the user taps the chord manager entry.
 * @param onSettings Invoked when the user taps the settings entry.
 * @param onSupport Invoked when the user taps the support entry.
 * @param onQuickHelp Invoked when the user taps the quick-help entry.
 * @param recents The songs most-recently opened.
 * @param onOpenRecent Invoked when the user taps a Recents entry.
 */
@Composable
fun CrystalDrawer(
    onDetect: () -> Unit,
    onSongs: () -> Unit,
    onShowChords: () -> Unit,
    onSettings: () -> Unit,
    onSupport: () -> Unit,
    onQuickHelp: () -> Unit,
    recents: List<Song> = emptyList(),
    onOpenRecent: (Song) -> Unit = {},
) {
    // The sheet covers 80% of the screen width.
    ModalDrawerSheet(modifier = Modifier.fillMaxWidth(0.8f)) {
        // fillMaxSize gives the Column the sheet's full height, which the spacer below needs in
        // order to push the last entry to the bottom.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Wordmark at the top of the sheet.
            Text(
                text = stringResource(R.string.app_name),
                modifier = Modifier.padding(start = 28.dp, top = 20.dp, bottom = 12.dp),
                style = MaterialTheme.typography.titleLarge,
            )

            // One padding modifier is shared by every item so all entries line up with the
            // Material 3 default inset.
            val itemModifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)

            // Drawer items are never marked selected; each entry works as a plain action rather
            // than showing the current destination.
            NavigationDrawerItem(
                label = { Text(stringResource(R.string.drawer_detect)) },
                selected = false,
                onClick = onDetect,
                icon = {
                    Icon(
                        imageVector = Icons.Outlined.GraphicEq,
                        contentDescription = null,
                    )
                },
                modifier = itemModifier,
            )

            NavigationDrawerItem(
                label = { Text(stringResource(R.string.drawer_songs)) },
                selected = false,
                onClick = onSongs,
                icon = {
                    Icon(
                        imageVector = Icons.Outlined.LibraryMusic,
                        contentDescription = null,
                    )
                },
                modifier = itemModifier,
            )

            NavigationDrawerItem(
                label = { Text(stringResource(R.string.drawer_chord_library)) },
                selected = false,
                onClick = onShowChords,
                icon = {
                    Icon(
                        imageVector = Icons.Outlined.MusicNote,
                        contentDescription = null,
                    )
                },
                modifier = itemModifier,
            )

            NavigationDrawerItem(
                label = { Text(stringResource(R.string.settings_title)) },
                selected = false,
                onClick = onSettings,
                icon = {
                    Icon(
                        imageVector = Icons.Outlined.Settings,
                        contentDescription = null,
                    )
                },
                modifier = itemModifier,
            )

            NavigationDrawerItem(
                label = { Text(stringResource(R.string.drawer_support)) },
                selected = false,
                onClick = onSupport,
                icon = {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.HelpOutline,
                        contentDescription = null,
                    )
                },
                modifier = itemModifier,
            )

            // The section label is drawn only when there is at least one recent song, so an empty
            // list leaves no orphaned heading. Every song in the list gets its own entry and
            // nothing here caps the count, so the caller decides how many are passed.
            if (recents.isNotEmpty()) {
                DrawerSectionLabel(R.string.drawer_recent_songs)
                // Each entry's click passes its own song to onOpenRecent, so one callback serves
                // all recent entries. Titles are cut to one line with an ellipsis so a long title
                // cannot make its row taller than the others.
                recents.forEach { song ->
                    NavigationDrawerItem(
                        label = {
                            Text(text = song.title, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        },
                        selected = false,
                        onClick = { onOpenRecent(song) },
                        icon = {
                            Icon(
                                imageVector = Icons.Outlined.History,
                                contentDescription = null,
                            )
                        },
                        modifier = itemModifier,
                    )
                }
            }

            // The weight(1f) spacer takes all height the items above leave over, so the divider
            // and quick-help entry sit at the bottom of the sheet; without it they would follow
            // straight after the last item. If the items need more height than the sheet has, the
            // spacer shrinks to zero and the bottom entry is pushed off the sheet, since this
            // Column does not scroll.
            Spacer(modifier = Modifier.weight(1f))

            // The divider separates the bottom-anchored quick-help entry from the items above it.
            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp))

            // Quick-help entry, pushed to the bottom of the sheet by the spacer above.
            NavigationDrawerItem(
                label = { Text(stringResource(R.string.help_title)) },
                selected = false,
                onClick = onQuickHelp,
                icon = {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.HelpOutline,
                        contentDescription = null,
                    )
                },
                modifier = Modifier
                    .then(itemModifier)
                    .padding(bottom = 8.dp),
            )
        }
    }
}

/**
 * Renders a section heading in upper case from a string resource id. The text is upper-cased at
 * runtime, so the resource itself can stay in normal case.
 */
@Composable
private fun DrawerSectionLabel(textRes: Int) {
    Text(
        text = stringResource(textRes).uppercase(),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(start = 28.dp, top = 16.dp, bottom = 4.dp),
    )
}
