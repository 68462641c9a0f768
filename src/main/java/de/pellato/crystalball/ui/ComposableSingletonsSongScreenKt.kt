package de.pellato.crystalball.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import de.pellato.crystalball.R

/** Shared icon and label contents used by the song screen. */
object `ComposableSingletons$SongScreenKt` {

    /**
     * Icon-only action: the string resource is its sole accessible label, so removing
     * contentDescription leaves the control unnamed for screen readers.
     */
    internal val `lambda$_1989577532`: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(R.string.cd_cancel_selection)
        )
    }

    /**
     * AutoMirrored arrow flips under right-to-left layouts, so it keeps pointing toward the
     * previous screen in either direction.
     */
    internal val `lambda$_387045427`: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.action_back)
        )
    }

    internal val `lambda$577745947`: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = stringResource(R.string.cd_delete_selected)
        )
    }

    internal val `lambda$_1132502204`: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = stringResource(R.string.action_rename_song)
        )
    }

    /**
     * This Share icon stands alone, so it carries its own description, unlike the label-paired
     * Share icon below that passes null.
     */
    internal val `lambda$_910418275`: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Share,
            contentDescription = stringResource(R.string.cd_export_pdf)
        )
    }

    internal val `lambda$_1826559546`: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.action_share)
        )
    }

    /**
     * contentDescription is null because the paired Text label already names the action; a
     * description here would make screen readers announce it twice.
     */
    internal val `lambda$1095930313`: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Share,
            contentDescription = null
        )
    }

    internal val `lambda$_170790787`: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.action_save_as_file)
        )
    }

    internal val `lambda$_566647872`: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Download,
            contentDescription = null
        )
    }

    /**
     * RowScope receiver lets this content sit directly inside a Row-based slot such as a button's
     * content; an assignment to a plain () -> Unit slot would not type-check.
     */
    internal val `lambda$1712659388`: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.action_delete))
    }

    /**
     * Each lambda is a fixed value held by this object, so call sites reuse the same instance
     * instead of building a new lambda per recomposition.
     */
    internal val `lambda$537734846`: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.action_cancel))
    }

    internal val `lambda$769729064`: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.action_rename)
        )
    }

    internal val `lambda$_1940516885`: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = null
        )
    }

    internal val `lambda$_1251260513`: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.action_delete)
        )
    }

    internal val `lambda$1247531170`: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = null
        )
    }

    internal val `lambda$_2055629294`: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.action_rename))
    }

    internal val `lambda$957165716`: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.action_cancel))
    }

    internal val `lambda$798179161`: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.rename_song_title)
        )
    }

    internal val `lambda$_1174654796`: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.save_song_title)
        )
    }

    internal val `lambda$1667846563`: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.comment_title)
        )
    }

    /**
     * titleMedium style makes this label match the other prominent RowScope labels here, such as
     * capture part and view song.
     */
    internal val `lambda$_436864391`: @Composable (RowScope.() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.action_save_comment),
            style = MaterialTheme.typography.titleMedium
        )
    }

    internal val `lambda$326163131`: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.action_rename)
        )
    }

    /**
     * Icon-only with null description, so it is only safe to place next to a Text label such as
     * the rename entry above it.
     */
    internal val `lambda$883406616`: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = null
        )
    }

    internal val `lambda$634330852`: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.action_duplicate)
        )
    }

    internal val `lambda$_725592063`: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.ContentCopy,
            contentDescription = null
        )
    }

    internal val `lambda$2015491139`: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.action_delete)
        )
    }

    internal val `lambda$655568224`: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = null
        )
    }

    /**
     * Icon, spacer and text are emitted in order into the surrounding RowScope, so they lay out
     * left to right (mirrored in right-to-left).
     */
    internal val `lambda$_1026149747`: @Composable (RowScope.() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Mic,
            contentDescription = null
        )
        // Fixed 10.dp gap between the mic icon and its label; without it the two would touch,
        // since Row adds no spacing by itself.
        Spacer(modifier = Modifier.width(10.dp))
        Text(
            text = stringResource(R.string.action_capture_part),
            style = MaterialTheme.typography.titleMedium
        )
    }

    internal val `lambda$_1378957918`: @Composable (RowScope.() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.action_view_song),
            style = MaterialTheme.typography.titleMedium
        )
    }

    internal val `lambda$_1221621467`: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.rename_part_title)
        )
    }

    internal val `lambda$1597426240`: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.part_name_label)
        )
    }

    /**
     * Confirm label for a dialog using the rename_part_title title; the cancel label follows as
     * its own lambda.
     */
    internal val `lambda$450769182`: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.action_rename))
    }

    internal val `lambda$_255827424`: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.action_cancel))
    }
}
