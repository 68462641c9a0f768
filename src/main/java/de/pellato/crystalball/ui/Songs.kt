/*
 * Jetpack Compose screens for the song book. SongScreen shows one view for each SongState and
 * sends the system back gesture and the toolbar arrow to the matching callback. The private
 * composables below draw the library list, the song editor, a part's chord grid and an inline
 * one-field form. Every change to songs leaves through the callbacks. Local state here holds only
 * passing UI choices: selection, open menus, and which song or part is being renamed. Chord titles
 * come from ChordView.of or Capo.title at the song's capo, and most labels and icons come from
 * SongScreenContents.
 */
package de.pellato.crystalball.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import de.pellato.crystalball.Capo
import de.pellato.crystalball.ChordView
import de.pellato.crystalball.R
import de.pellato.crystalball.Settings
import de.pellato.crystalball.SongState
import de.pellato.crystalball.audio.Chord
import de.pellato.crystalball.chords.Voicing
import de.pellato.crystalball.songs.Song
import java.text.DateFormat
import java.util.Date
import de.pellato.crystalball.ui.SongScreenContents as S

/** The song book: the library, a song's editor, a part, a chord of it, the comment and the whole song. */
@Composable
fun SongScreen(
    song: Song,
    state: SongState,
    library: List<Song>,
    error: Int?,
    settings: Settings,
    onRenameCurrentSong: (String) -> Unit,
    onCapturePart: () -> Unit,
    onSongCapo: () -> Unit,
    onOpenSong: (Song) -> Unit,
    onRemovePart: (String) -> Unit,
    onRenameSong: (String, String) -> Unit,
    onOpenPart: (String) -> Unit,
    onViewSong: () -> Unit,
    onBackToLibrary: () -> Unit,
    onSavePdf: () -> Unit,
    onSharePdf: () -> Unit,
    onBackToEditor: () -> Unit,
    onBackToPart: () -> Unit,
    onEditPartChord: (Int) -> Unit,
    onSelectPartVoicing: (Voicing) -> Unit,
    onMovePart: (Int, Int) -> Unit,
    onDuplicatePart: (String) -> Unit,
    onEditComment: () -> Unit,
    onDeleteSongs: (Set<String>) -> Unit,
    onRenamePart: (String, String) -> Unit,
    onCommentDone: (String) -> Unit,
    onCorrectPartChord: (Int, Chord) -> Unit,
    onCancelComment: () -> Unit,
    onClose: () -> Unit,
) {
    // A copy of the app settings with the song's capo, used for the chord views in the part and
    // chord-correction states.
    val atCapo = settings.copy(capo = song.capo)
    // Back goes up one level. The library closes, the editor returns to the library, a chord being
    // corrected returns to its part, and the comment form cancels. Every other state, such as the
    // part view and song view, returns to the editor.
    val back = when (state) {
        SongState.Library -> onClose
        SongState.Editor -> onBackToLibrary
        is SongState.EditPartChord -> onBackToPart
        SongState.Comment -> onCancelComment
        else -> onBackToEditor
    }
    // The system back gesture and the toolbar arrow below share the same action.
    BackHandler(onBack = back)
    var renaming by remember { mutableStateOf(false) }
    Surface(Modifier.fillMaxSize()) { Column(Modifier.fillMaxSize().padding(top = 24.dp)) {
        // The library draws its own header with selection actions, so the shared title row is left
        // out there.
        if (state != SongState.Library) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(back, content = S.backIcon)
                Text(song.title, Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
                // The rename and PDF actions appear only in the editor.
                if (state == SongState.Editor) EditorActions({ renaming = true }, onSavePdf, onSharePdf)
            }
        }
        // All content scrolls as one column, with 8dp between items, so long lists scroll together
        // with any form shown above them.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (renaming && state == SongState.Editor) {
                TextDialog(song.title, S.renameSongTitle, S.songTitleLabel, S.renameSongConfirmText, S.renameSongCancelText,
                    { onRenameCurrentSong(it); renaming = false }, { renaming = false })
            }
            // The unreadable-library error is left to Library, which shows it as a title and body.
            // Any other error appears here as one line in the error colour.
            if (error != null && error != R.string.error_library_unreadable) {
                Text(stringResource(error), color = MaterialTheme.colorScheme.error)
            }
            when (state) {
                SongState.Library -> Library(library, error, onClose, onOpenSong, onRenameSong, onDeleteSongs)
                SongState.Editor -> Editor(song, settings, onSongCapo, onOpenPart, onRemovePart, onMovePart, onDuplicatePart,
                    onRenamePart, onEditComment, onCapturePart, onViewSong)
                is SongState.PartView -> {
                    Text(state.partName, style = MaterialTheme.typography.headlineSmall)
                    PartChords(song, state.partName, atCapo, onEditPartChord)
                }
                is SongState.EditPartChord -> {
                    // If the part name or chord index no longer matches the song, return@Column
                    // ends the content column there and nothing of this state is drawn.
                    val chord = song.parts.firstOrNull { it.name == state.partName }?.chords?.getOrNull(state.index) ?: return@Column
                    Text(stringResource(R.string.correct_chord_title), style = MaterialTheme.typography.headlineSmall)
                    Text(stringResource(R.string.correct_chord_body))
                    // A picked chord is sent with its index in the part, so the callback knows
                    // which chord to replace.
                    ChordPicker(chord.chord, settings.noteNaming) { onCorrectPartChord(state.index, it) }
                    // The voicing choices are built at the song's capo. Selecting one sends the
                    // Voicing itself, not an index.
                    ChordCard(ChordView.of(chord.chord, atCapo, chord.voicing), onSelectPartVoicing)
                }
                SongState.Comment -> {
                    // The draft starts from the saved comment and survives configuration changes.
                    // It reaches the song only when Save calls onCommentDone; Cancel drops it.
                    var text by rememberSaveable { mutableStateOf(song.comment) }
                    S.commentTitle()
                    Text(stringResource(R.string.comment_prompt))
                    OutlinedTextField(text, { text = it }, Modifier.fillMaxWidth(), placeholder = { Text(stringResource(R.string.comment_hint)) })
                    Row {
                        TextButton(onCancelComment) { Text(stringResource(R.string.action_cancel)) }
                        Button({ onCommentDone(text) }, content = S.saveCommentText)
                    }
                }
                SongState.SongView -> {
                    Text(stringResource(R.string.song_view_readonly), style = MaterialTheme.typography.labelLarge)
                    // A capo of 0 uses its own string. Any other capo is formatted into the capo
                    // note.
                    Text(if (song.capo == 0) stringResource(R.string.song_capo_note_empty) else stringResource(R.string.song_capo_note, song.capo))
                    if (song.comment.isNotEmpty()) Text(song.comment)
                    song.parts.forEach { part ->
                        Text(part.name, style = MaterialTheme.typography.titleMedium)
                        // Each part is shown as one line of chord names, separated by two spaces
                        // and titled at the song's capo.
                        Text(part.chords.joinToString("  ") { Capo.title(it.chord, song.capo, settings.nameStyle, settings.noteNaming) })
                    }
                }
            }
        }
    } }
}

/**
 * Shows the song list with a toolbar that switches into selection mode. A long press starts or
 * changes a selection. Deleting, whether from the selection or from a row's menu, goes through one
 * confirmation dialog.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun Library(
    library: List<Song>,
    error: Int?,
    onClose: () -> Unit,
    onOpenSong: (Song) -> Unit,
    onRenameSong: (String, String) -> Unit,
    onDeleteSongs: (Set<String>) -> Unit,
) {
    // Holds the ids of the songs chosen so far. While this set is not empty, the list is in
    // selection mode: the header changes, rows show checkboxes, and taps toggle instead of open.
    var selected by remember { mutableStateOf(emptySet<String>()) }
    // Holds the ids waiting for delete confirmation: either the whole selection or one song from
    // its row menu. null hides the dialog.
    var deleting by remember { mutableStateOf<Set<String>?>(null) }
    // The song whose rename form is showing, or null when the form is hidden.
    var renaming by remember { mutableStateOf<Song?>(null) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (selected.isEmpty()) {
            IconButton(onClose, content = S.backIcon)
            Text(stringResource(R.string.drawer_songs), Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
        } else {
            IconButton({ selected = emptySet() }, content = S.cancelSelectionIcon)
            // Shows the number of selected songs, using the plural resource for the right wording.
            Text(pluralStringResource(R.plurals.selection_count, selected.size, selected.size), Modifier.weight(1f))
            IconButton({ deleting = selected }, content = S.deleteSelectedIcon)
        }
    }
    if (error == R.string.error_library_unreadable) {
        Text(stringResource(R.string.library_unreadable_title), style = MaterialTheme.typography.titleMedium)
        Text(stringResource(R.string.library_unreadable_body))
    }
    if (library.isEmpty()) {
        Text(stringResource(R.string.library_empty_title), style = MaterialTheme.typography.titleMedium)
        Text(stringResource(R.string.library_empty_body))
    }
    library.forEach { song ->
        val toggle = { selected = if (song.id in selected) selected - song.id else selected + song.id }
        Row(
            Modifier.fillMaxWidth().combinedClickable(onLongClick = toggle) { if (selected.isEmpty()) onOpenSong(song) else toggle() },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(song.title, style = MaterialTheme.typography.titleMedium)
                Text(stringResource(R.string.song_summary, song.parts.size, song.capo))
            }
            if (selected.isNotEmpty()) {
                // The checkbox's accessible label states whether the song is selected, since the
                // row gives no text for it.
                val description = stringResource(if (song.id in selected) R.string.cd_selected else R.string.cd_not_selected)
                Checkbox(song.id in selected, { toggle() }, Modifier.semantics { contentDescription = description })
            } else {
                // Each row keeps its own remembered menu flag. Rows in selection mode show a
                // checkbox instead of this menu.
                var menu by remember { mutableStateOf(false) }
                Box {
                    IconButton({ menu = true }) { Icon(Icons.Default.MoreVert, stringResource(R.string.cd_options_for, song.title)) }
                    DropdownMenu(menu, { menu = false }) {
                        DropdownMenuItem(S.renameSongMenuText, { menu = false; renaming = song }, leadingIcon = S.renameSongMenuIcon)
                        DropdownMenuItem(S.deleteSongMenuText, { menu = false; deleting = setOf(song.id) }, leadingIcon = S.deleteSongMenuIcon)
                    }
                }
            }
        }
    }
    // Renaming by id leaves the song's identity unchanged; the form closes after it confirms.
    renaming?.let { song ->
        TextDialog(song.title, S.renameSongTitle, S.songTitleLabel, S.renameSongConfirmText, S.renameSongCancelText,
            { onRenameSong(song.id, it); renaming = null }, { renaming = null })
    }
    // The title and body use the single-song wording only when exactly one id is pending, that
    // song is still in the library, and no selection is active, which means the delete came from a
    // row menu. A one-song selection gets the plural wording.
    deleting?.let { ids ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            title = {
                val one = library.firstOrNull { it.id == ids.singleOrNull() }
                Text(if (one != null && selected.isEmpty()) stringResource(R.string.delete_song_title)
                    else pluralStringResource(R.plurals.delete_songs_title, ids.size, ids.size))
            },
            text = {
                val one = library.firstOrNull { it.id == ids.singleOrNull() }
                Text(if (one != null && selected.isEmpty()) stringResource(R.string.delete_song_body, one.title)
                    else stringResource(R.string.delete_songs_body))
            },
            confirmButton = {
                TextButton({ onDeleteSongs(ids); deleting = null; selected = emptySet() }, content = S.deleteSongsConfirmText)
            },
            dismissButton = { TextButton({ deleting = null }, content = S.deleteSongsCancelText) },
        )
    }
}

/**
 * A form with one text field, as renaming a song or a part uses it. It stands in the screen, not in
 * a dialog window: a text field in a dialog never settles under Robolectric, the app's host here.
 */
@Composable
private fun TextDialog(
    initial: String,
    title: @Composable () -> Unit,
    label: @Composable () -> Unit,
    confirm: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
    dismiss: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
    onDone: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The field starts from initial and keeps its text across configuration changes. onDone
    // receives the text as typed.
    var text by rememberSaveable { mutableStateOf(initial) }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            // The title slot gets the titleMedium style without the title lambda setting a style
            // itself.
            ProvideTextStyle(MaterialTheme.typography.titleMedium, title)
            OutlinedTextField(text, { text = it }, label = label, singleLine = true)
            // Cancel and confirm sit at the end of the card, with confirm last.
            Row(Modifier.align(Alignment.End)) {
                TextButton(onDismiss, content = dismiss)
                TextButton({ onDone(text) }, content = confirm)
            }
        }
    }
}

/**
 * Adds the rename and PDF export buttons to the editor's title row. The PDF button opens a menu
 * with share or save; each choice closes the menu before calling out.
 */
@Composable
private fun EditorActions(onRename: () -> Unit, onSavePdf: () -> Unit, onSharePdf: () -> Unit) {
    var pdfMenu by remember { mutableStateOf(false) }
    IconButton(onRename, content = S.renameSongIcon)
    Box {
        IconButton({ pdfMenu = true }, content = S.exportPdfIcon)
        DropdownMenu(pdfMenu, { pdfMenu = false }) {
            DropdownMenuItem(S.shareText, { pdfMenu = false; onSharePdf() }, leadingIcon = S.shareIcon)
            DropdownMenuItem(S.saveAsFileText, { pdfMenu = false; onSavePdf() }, leadingIcon = S.saveAsFileIcon)
        }
    }
}

/**
 * Edits one song. It shows a capo block, the ordered parts with move buttons and a long-press
 * menu, the comment, and buttons to capture a part or view the song.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun Editor(
    song: Song,
    settings: Settings,
    onSongCapo: () -> Unit,
    onOpenPart: (String) -> Unit,
    onRemovePart: (String) -> Unit,
    onMovePart: (Int, Int) -> Unit,
    onDuplicatePart: (String) -> Unit,
    onRenamePart: (String, String) -> Unit,
    onEditComment: () -> Unit,
    onCapturePart: () -> Unit,
    onViewSong: () -> Unit,
) {
    // The name of the part being renamed, or null while the rename form is hidden.
    var renaming by remember { mutableStateOf<String?>(null) }
    // The whole capo block is a single tap target that calls onSongCapo.
    Column(Modifier.fillMaxWidth().clickable(onClick = onSongCapo)) {
        Text(if (song.capo == 0) stringResource(R.string.capo_move_here_none) else stringResource(R.string.capo_move_here, song.capo),
            style = MaterialTheme.typography.titleMedium)
        // A second line appears only when the app's current capo differs from the song's own capo.
        if (settings.capo != song.capo) {
            Text(if (settings.capo == 0) stringResource(R.string.capo_move_there_none) else stringResource(R.string.capo_move_there, settings.capo))
        }
        Text(stringResource(R.string.capo_move_note), style = MaterialTheme.typography.bodySmall)
    }
    Text(stringResource(R.string.song_parts), style = MaterialTheme.typography.titleLarge)
    if (song.parts.isEmpty()) Text(stringResource(R.string.song_no_parts))
    else {
        Text(stringResource(R.string.part_hint_tap), style = MaterialTheme.typography.bodySmall)
        Text(stringResource(R.string.part_hint_long_press), style = MaterialTheme.typography.bodySmall)
    }
    song.parts.forEachIndexed { i, part ->
        var menu by remember { mutableStateOf(false) }
        // A tap opens the part. A long press opens this part's menu, which is anchored in the Box
        // at the end of the row.
        Row(Modifier.fillMaxWidth().combinedClickable(onLongClick = { menu = true }) { onOpenPart(part.name) },
            verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(part.name, style = MaterialTheme.typography.titleMedium)
                Text(part.chords.joinToString("  ") { Capo.title(it.chord, song.capo, settings.nameStyle, settings.noteNaming) })
            }
            // The move buttons pass from and to indexes. Up is disabled on the first part and down
            // on the last, so to always stays within 0 until parts.size.
            IconButton({ onMovePart(i, i - 1) }, enabled = i > 0) { Icon(Icons.Default.ArrowUpward, stringResource(R.string.cd_move_part_up)) }
            IconButton({ onMovePart(i, i + 1) }, enabled = i < song.parts.size - 1) {
                Icon(Icons.Default.ArrowDownward, stringResource(R.string.cd_move_part_down))
            }
            Box {
                DropdownMenu(menu, { menu = false }) {
                    DropdownMenuItem(S.renamePartMenuText, { menu = false; renaming = part.name }, leadingIcon = S.renamePartMenuIcon)
                    DropdownMenuItem(S.duplicatePartMenuText, { menu = false; onDuplicatePart(part.name) }, leadingIcon = S.duplicatePartMenuIcon)
                    DropdownMenuItem(S.deletePartMenuText, { menu = false; onRemovePart(part.name) }, leadingIcon = S.deletePartMenuIcon)
                }
            }
        }
    }
    // onRenamePart receives the old name first, then the new text.
    renaming?.let { name ->
        TextDialog(name, S.renamePartTitle, S.partNameLabel, S.renamePartConfirmText, S.renamePartCancelText,
            { onRenamePart(name, it); renaming = null }, { renaming = null })
    }
    if (song.comment.isNotEmpty()) Text(song.comment)
    TextButton(onEditComment) { Text(stringResource(R.string.action_add_comment)) }
    Button(onCapturePart, Modifier.fillMaxWidth(), content = S.capturePartContent)
    OutlinedButton(onViewSong, Modifier.fillMaxWidth(), content = S.viewSongText)
    // An updatedAt of 0 shows the empty note. Otherwise the time is formatted with the default
    // locale's date-time format in the default time zone.
    Text(
        if (song.updatedAt == 0L) stringResource(R.string.song_saved_note_empty)
        else stringResource(R.string.song_saved_note, DateFormat.getDateTimeInstance().format(Date(song.updatedAt))),
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * Shows one part's chords as tappable titles with voicing diagrams, at the song's capo.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun PartChords(song: Song, partName: String, atCapo: Settings, onEdit: (Int) -> Unit) {
    // Draws nothing when no part has this name.
    val part = song.parts.firstOrNull { it.name == partName } ?: return
    // FlowRow moves chords to the next line when the width runs out, with 16dp between chords in
    // both directions.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        part.chords.forEachIndexed { i, chord ->
            val view = ChordView.of(chord.chord, atCapo, chord.voicing)
            // A tap passes the chord's position in part.chords to onEdit.
            Column(Modifier.clickable { onEdit(i) }, horizontalAlignment = Alignment.CenterHorizontally) {
                Text(view.title, style = MaterialTheme.typography.titleLarge)
                // The diagram is drawn only when the chord has at least one voicing, because best
                // is read only then.
                if (view.voicings.isNotEmpty()) VoicingDiagram(view.best, size = 72.dp)
            }
        }
    }
}
