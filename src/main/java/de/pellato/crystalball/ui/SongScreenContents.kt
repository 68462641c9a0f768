/*
 * Holds ready-made composable lambdas that supply the icons, labels, titles and button text for
 * the song screen, so callers can pass a stored property instead of writing an inline lambda at
 * each call site. Every property is a `@Composable` lambda created once with the object. Those
 * with a `RowScope` receiver can only be invoked inside a row scope, such as button content. The
 * rest take no receiver and suit plain slots like icons, titles and labels. All text comes from
 * `stringResource` while composing, so it follows the current resource configuration.
 */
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
object SongScreenContents {

    /**
     * Stored as a `val`, so every screen that uses it receives the same lambda instance. The
     * content description comes from string resources, so accessibility services can announce the
     * icon on its own.
     */
    internal val cancelSelectionIcon: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(R.string.cd_cancel_selection)
        )
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts, so it always points toward the start
     * edge.
     */
    internal val backIcon: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.action_back)
        )
    }

    internal val deleteSelectedIcon: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = stringResource(R.string.cd_delete_selected)
        )
    }

    internal val renameSongIcon: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = stringResource(R.string.action_rename_song)
        )
    }

    /**
     * Uses the same Share glyph as `shareIcon`, but it has a content description because it is the
     * only thing that identifies the action.
     */
    internal val exportPdfIcon: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Share,
            contentDescription = stringResource(R.string.cd_export_pdf)
        )
    }

    /**
     * Label text for the share entry. Its icon is `shareIcon`, which has no description, so this
     * text is what names the action.
     */
    internal val shareText: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.action_share)
        )
    }

    /**
     * The null content description makes accessibility services skip this icon. Any slot that uses
     * it needs visible text, such as `shareText`, to name the action.
     */
    internal val shareIcon: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Share,
            contentDescription = null
        )
    }

    internal val saveAsFileText: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.action_save_as_file)
        )
    }

    internal val saveAsFileIcon: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Download,
            contentDescription = null
        )
    }

    /**
     * Has the same text as `deleteSongMenuText`, but the `RowScope` receiver makes the two types
     * different, so they cannot be swapped between button slots and plain slots.
     */
    internal val deleteSongsConfirmText: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.action_delete))
    }

    internal val deleteSongsCancelText: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.action_cancel))
    }

    /**
     * Shares the rename string with `renameSongConfirmText` and `renamePartMenuText`. Changing
     * that resource changes all three.
     */
    internal val renameSongMenuText: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.action_rename)
        )
    }

    internal val renameSongMenuIcon: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = null
        )
    }

    internal val deleteSongMenuText: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.action_delete)
        )
    }

    internal val deleteSongMenuIcon: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = null
        )
    }

    internal val renameSongConfirmText: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.action_rename))
    }

    internal val renameSongCancelText: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.action_cancel))
    }

    internal val renameSongTitle: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.rename_song_title)
        )
    }

    internal val songTitleLabel: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.save_song_title)
        )
    }

    internal val commentTitle: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.comment_title)
        )
    }

    /**
     * The `titleMedium` style sets this label apart from the plain dialog buttons, which use the
     * default text style.
     */
    internal val saveCommentText: @Composable (RowScope.() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.action_save_comment),
            style = MaterialTheme.typography.titleMedium
        )
    }

    internal val renamePartMenuText: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.action_rename)
        )
    }

    internal val renamePartMenuIcon: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = null
        )
    }

    internal val duplicatePartMenuText: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.action_duplicate)
        )
    }

    internal val duplicatePartMenuIcon: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.ContentCopy,
            contentDescription = null
        )
    }

    internal val deletePartMenuText: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.action_delete)
        )
    }

    internal val deletePartMenuIcon: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = null
        )
    }

    /**
     * Draws a mic icon, a gap and a label in order. The enclosing `RowScope` lays them out side by
     * side, so the order here is the visual order from the start edge.
     */
    internal val capturePartContent: @Composable (RowScope.() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Mic,
            contentDescription = null
        )
        // A width-only spacer adds space along the row's horizontal axis. It gives a fixed 10 dp
        // gap between the icon and the text.
        Spacer(modifier = Modifier.width(10.dp))
        Text(
            text = stringResource(R.string.action_capture_part),
            style = MaterialTheme.typography.titleMedium
        )
    }

    /**
     * Styled with `titleMedium`, like `capturePartContent` and `saveCommentText`, so these labels
     * look alike.
     */
    internal val viewSongText: @Composable (RowScope.() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.action_view_song),
            style = MaterialTheme.typography.titleMedium
        )
    }

    /**
     * The part rename dialog uses separate title and label properties from the song rename dialog,
     * although the confirm and cancel strings are the same.
     */
    internal val renamePartTitle: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.rename_part_title)
        )
    }

    internal val partNameLabel: @Composable (() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.part_name_label)
        )
    }

    /**
     * This lambda is separate from `renameSongConfirmText` even though both show the same string.
     * Changing one dialog's buttons does not affect the other.
     */
    internal val renamePartConfirmText: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.action_rename))
    }

    /**
     * The cancel string is also used by `deleteSongsCancelText` and `renameSongCancelText`, so
     * editing that resource relabels every cancel button here.
     */
    internal val renamePartCancelText: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.action_cancel))
    }
}
