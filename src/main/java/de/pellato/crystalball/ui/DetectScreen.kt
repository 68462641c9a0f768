/*
 * Draws the chord-detection screen: a top bar with the menu, an optional screen-kept-on notice and
 * the capo button, then a scrolling body picked by the current `DetectState`. The screen holds no
 * detection logic. Every button maps to a callback, and the caller moves the state on. Chord names
 * shown anywhere go through one `name` lambda built from the capo, name style and note naming in
 * `settings`. Capturing moves from `Capturing` to `CaptureReview`, and from there to
 * `EditCaptured` and back through `onBackToReview`. `CaptureReview` owns a local save form that
 * ends in `onSave` with the captured list, the trimmed part name and a `SaveTarget`.
 */
package de.pellato.crystalball.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Card
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.pellato.crystalball.Capo
import de.pellato.crystalball.ChordView
import de.pellato.crystalball.DetectState
import de.pellato.crystalball.DetectViewModel
import de.pellato.crystalball.R
import de.pellato.crystalball.SaveTarget
import de.pellato.crystalball.Settings
import de.pellato.crystalball.audio.Chord
import de.pellato.crystalball.chords.Voicing
import de.pellato.crystalball.songs.CapturedChord
import de.pellato.crystalball.songs.Song

/** The presets a captured part can be named with. */
private val PART_NAMES = listOf(R.string.part_intro, R.string.part_verse, R.string.part_chorus,
    R.string.part_bridge, R.string.part_solo, R.string.part_outro)

/** The Detect screen in each [DetectState]; [captureTarget] is the song a capture is saved into. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DetectScreen(
    state: DetectState,
    settings: Settings,
    library: List<Song>,
    captureTarget: String?,
    onDetect: () -> Unit,
    onCapture: () -> Unit,
    onStopCapture: () -> Unit,
    onSelect: (Chord) -> Unit,
    onRemoveCaptured: (Int) -> Unit,
    onCancel: () -> Unit,
    onDiscard: () -> Unit,
    onEditCaptured: (Int) -> Unit,
    onSelectVoicing: (Voicing) -> Unit,
    onSelectCapturedChord: (Chord) -> Unit,
    onSelectCapturedVoicing: (Voicing) -> Unit,
    onBackToReview: () -> Unit,
    onSave: (List<CapturedChord>, String, SaveTarget) -> Unit,
    onCapo: () -> Unit,
    onMenu: () -> Unit,
    onKeptOn: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Every chord name on this screen, in alternatives, captured lists and review rows, comes from
    // this one lambda, so they all follow the same capo and naming settings.
    val name = { chord: Chord -> Capo.title(chord, settings.capo, settings.nameStyle, settings.noteNaming) }
    Column(modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onMenu) { Icon(Icons.Default.Menu, stringResource(R.string.cd_open_menu)) }
            Spacer(Modifier.weight(1f))
            // The kept-on button is shown only while `keepScreenOn` is set. Tapping it calls
            // `onKeptOn`.
            if (settings.keepScreenOn) {
                TextButton(onKeptOn) {
                    Icon(painterResource(R.drawable.ic_brightness_alert), stringResource(R.string.cd_screen_kept_on))
                    Text(stringResource(R.string.cd_screen_kept_on), Modifier.padding(start = 4.dp))
                }
            }
            // The capo button's icon description and its label both switch on capo 0, which means
            // no capo, versus a fret number.
            TextButton(onCapo) {
                Icon(
                    painterResource(R.drawable.ic_capo),
                    if (settings.capo == 0) stringResource(R.string.capo_none_set) else stringResource(R.string.capo_set, settings.capo),
                )
                Text(
                    if (settings.capo == 0) stringResource(R.string.capo_none) else stringResource(R.string.capo_at, settings.capo),
                    Modifier.padding(start = 4.dp),
                )
            }
        }
        // The whole state area scrolls vertically, so long captured lists and the save form stay
        // reachable.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            when (state) {
                // Two entry points: `onDetect` listens for a single chord, and `onCapture` starts
                // capturing several.
                DetectState.Idle -> {
                    Image(painterResource(R.drawable.ic_ball), null, Modifier.size(96.dp))
                    Text(stringResource(R.string.action_detect), style = MaterialTheme.typography.headlineMedium)
                    Text(stringResource(R.string.detect_prompt))
                    Button(onDetect) { Text(stringResource(R.string.action_detect_single)) }
                    OutlinedButton(onCapture) { Text(stringResource(R.string.action_detect_multiple)) }
                }
                is DetectState.Listening -> {
                    Text(stringResource(R.string.listening), style = MaterialTheme.typography.headlineMedium)
                    Text(stringResource(R.string.strum_a_chord))
                    // The level is passed as a lambda, so the bar reads the current `state.level`
                    // when it draws.
                    LinearProgressIndicator({ state.level }, Modifier.fillMaxWidth())
                    TextButton(onCancel) { Text(stringResource(R.string.action_cancel)) }
                }
                DetectState.Silence -> {
                    Text(stringResource(R.string.silence_title), style = MaterialTheme.typography.headlineMedium)
                    Text(stringResource(R.string.silence_body))
                    Button(onDetect) { Text(stringResource(R.string.action_detect_again)) }
                }
                is DetectState.Result -> {
                    // The card shows `state.selected` with `state.voicing`. Each alternative chip
                    // sends its chord to `onSelect`, and the chip's label goes through `name`, so
                    // it includes the capo.
                    ChordCard(ChordView.of(state.selected, settings, state.voicing), onSelectVoicing)
                    if (state.alternatives.isNotEmpty()) {
                        Text(stringResource(R.string.or_did_you_mean), style = MaterialTheme.typography.titleSmall)
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            state.alternatives.forEach { AssistChip({ onSelect(it.chord) }, { Text(name(it.chord)) }) }
                        }
                    }
                    Button(onDetect) { Text(stringResource(R.string.action_detect_again)) }
                }
                is DetectState.Browse -> {
                    // The picker and the card show the same chord. A new root or quality comes
                    // back through `onSelect`, and a tapped variation through `onSelectVoicing`.
                    ChordPicker(state.chord, settings.noteNaming, onSelect)
                    ChordCard(ChordView.of(state.chord, settings, state.voicing), onSelectVoicing)
                }
                is DetectState.Capturing -> {
                    // The heading asks for the first chord while nothing is captured, and for the
                    // next chord after that.
                    Text(
                        stringResource(if (state.captured.isEmpty()) R.string.capture_first_chord else R.string.capture_next_chord),
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    LinearProgressIndicator({ state.level }, Modifier.fillMaxWidth())
                    // Captured chords are listed in capture order, separated by two spaces.
                    if (state.captured.isEmpty()) Text(stringResource(R.string.capture_none_yet))
                    else Text(state.captured.joinToString("  ") { name(it.chord) }, style = MaterialTheme.typography.titleLarge)
                    Text(stringResource(R.string.capture_mute_hint))
                    // The number of quiet seconds in the hint comes from
                    // `DetectViewModel.CAPTURE_QUIET_SECONDS`.
                    Text(stringResource(R.string.capture_stops_itself, DetectViewModel.CAPTURE_QUIET_SECONDS))
                    Button(onStopCapture) { Text(stringResource(R.string.action_done)) }
                }
                is DetectState.CaptureReview -> CaptureReview(state.captured, library, captureTarget, settings.capo, name,
                    onEditCaptured, onRemoveCaptured, onDiscard, onSave)
                is DetectState.EditCaptured -> {
                    // `state.index` must lie within `state.captured`, or this lookup throws. The
                    // picker and the card below change only this one captured chord, through
                    // `onSelectCapturedChord` and `onSelectCapturedVoicing`.
                    val captured = state.captured[state.index]
                    Text(stringResource(R.string.correct_chord_title), style = MaterialTheme.typography.headlineSmall)
                    Text(stringResource(R.string.correct_chord_body))
                    ChordPicker(captured.chord, settings.noteNaming, onSelectCapturedChord)
                    ChordCard(ChordView.of(captured.chord, settings, captured.voicing), onSelectCapturedVoicing)
                    Button(onBackToReview) { Text(stringResource(R.string.action_done)) }
                }
            }
        }
    }
}

/**
 * Lists the captured chords for review, with a tap to edit and a button to remove each one, then
 * an optional in-screen form that names the part and picks a new or an existing song. `onEdit` and
 * `onRemove` receive the chord's position in `captured`.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CaptureReview(
    captured: List<CapturedChord>,
    library: List<Song>,
    captureTarget: String?,
    capo: Int,
    name: (Chord) -> String,
    onEdit: (Int) -> Unit,
    onRemove: (Int) -> Unit,
    onDiscard: () -> Unit,
    onSave: (List<CapturedChord>, String, SaveTarget) -> Unit,
) {
    // An empty capture shows only a note and a discard button. It returns before any save-form
    // state is remembered.
    if (captured.isEmpty()) {
        Text(stringResource(R.string.capture_nothing_title), style = MaterialTheme.typography.headlineSmall)
        Text(stringResource(R.string.capture_nothing_body))
        Button(onDiscard) { Text(stringResource(R.string.action_discard)) }
        return
    }
    // Whether the save form is open. It is saveable, so it survives recomposition and
    // configuration changes.
    var saving by rememberSaveable { mutableStateOf(false) }
    Text(pluralStringResource(R.plurals.captured_chords, captured.size, captured.size), style = MaterialTheme.typography.headlineSmall)
    Text(stringResource(R.string.capture_review_hint))
    // Tapping a row edits chord `i`, and the bin removes chord `i`. Rows are numbered from 1 for
    // display.
    captured.forEachIndexed { i, chord ->
        Row(Modifier.fillMaxWidth().clickable { onEdit(i) }, verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.chord_number, i + 1), Modifier.weight(1f))
            Text(name(chord.chord), Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
            IconButton({ onRemove(i) }) { Icon(Icons.Default.Delete, stringResource(R.string.action_remove_chord)) }
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onDiscard) { Text(stringResource(R.string.action_discard)) }
        Button({ saving = true }) { Text(stringResource(R.string.action_save_as)) }
    }
    // Everything below is the save form, shown only after "save as" is tapped.
    if (!saving) return
    val presets = PART_NAMES.map { stringResource(it) }
    // The part name starts at `presets[1]`, the verse preset. Because it is saveable, the preset
    // text picked at first is kept even if the strings change later.
    var part by rememberSaveable { mutableStateOf(presets[1]) }
    var title by rememberSaveable { mutableStateOf("") }
    // When a target song is given, the form starts on "existing song" with that song preselected.
    // With no target it starts on "new song".
    var existing by rememberSaveable { mutableStateOf(captureTarget) }
    var toExisting by rememberSaveable { mutableStateOf(captureTarget != null) }
    // The save form stands in the screen, not in a dialog window: a text field in a dialog never
    // settles under Robolectric, the app's host here.
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.save_capture_title), style = MaterialTheme.typography.titleMedium)
            Text(stringResource(R.string.save_name_this_part), style = MaterialTheme.typography.titleSmall)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // A preset chip is selected only when the part text equals it exactly. Typing an
                // own name in the field below deselects all of them.
                presets.forEach { FilterChip(part == it, { part = it }, { Text(it) }) }
            }
            OutlinedTextField(part, { part = it }, label = { Text(stringResource(R.string.save_own_name)) })
            Text(stringResource(R.string.save_it_to), style = MaterialTheme.typography.titleSmall)
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(!toExisting, { toExisting = false })
                Text(stringResource(R.string.save_new_song))
            }
            // The title field is shown only for a new song.
            if (!toExisting) OutlinedTextField(title, { title = it }, label = { Text(stringResource(R.string.save_song_title)) })
            // The "existing song" option is offered only when the library has songs.
            if (library.isNotEmpty()) Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(toExisting, { toExisting = true })
                Text(stringResource(R.string.save_existing_song))
            }
            if (toExisting) {
                library.forEach { song ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(existing == song.id, { existing = song.id })
                        Text(song.title)
                    }
                }
                // Warns when the chosen song already has a part whose name equals the trimmed part
                // name. It only warns and does not disable saving.
                if (library.firstOrNull { it.id == existing }?.parts?.any { it.name == part.trim() } == true) {
                    Text(stringResource(R.string.save_part_exists), color = MaterialTheme.colorScheme.error)
                }
            }
            Row(Modifier.align(Alignment.End)) {
                TextButton({ saving = false }) { Text(stringResource(R.string.action_cancel)) }
                // The target is `Existing` with the chosen id only when `toExisting` is set and an
                // id is chosen. Otherwise it is `NewSong` with the typed title, which is not
                // trimmed or checked, and the current capo. For example, `toExisting` false with
                // title "Song" gives `NewSong("Song", capo)`.
                TextButton({
                    val target = existing?.takeIf { toExisting }?.let { SaveTarget.Existing(it) }
                        ?: SaveTarget.NewSong(title, capo)
                    // The form is closed before `onSave` runs.
                    saving = false
                    // Save is enabled only when the part name is not blank and, for an existing
                    // song, a song is chosen. The part name is trimmed before it is passed on.
                    onSave(captured, part.trim(), target)
                }, enabled = part.isNotBlank() && (!toExisting || existing != null)) { Text(stringResource(R.string.action_save)) }
            }
        }
    }
}
