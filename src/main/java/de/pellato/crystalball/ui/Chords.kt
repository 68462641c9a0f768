/*
 * Compose pieces for showing and choosing chords, none of which keep state of their own.
 * `VoicingDiagram` draws a fretboard grid and marks on a canvas, using `fretText` as its spoken
 * description. `ChordCard` uses it for the large best voicing and the small variations, and sends
 * taps back through `onVoicing`. `ChordPicker` builds a new `Chord` from the current one plus the
 * tapped root or quality and hands it to `onChord`. `shapeLineText` turns a `ShapeLine` and the
 * capo into the line shown under a chord's title.
 */
package de.pellato.crystalball.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.pellato.crystalball.ChordView
import de.pellato.crystalball.R
import de.pellato.crystalball.ShapeLine
import de.pellato.crystalball.audio.Chord
import de.pellato.crystalball.audio.NoteNaming
import de.pellato.crystalball.audio.Quality
import de.pellato.crystalball.chords.Voicing

/** The frets of a voicing as read aloud and written: "x 3 2 0 1 0". */
fun Voicing.fretText(): String = frets.joinToString(" ") { if (it < 0) "x" else it.toString() }

/** A fretboard diagram of [voicing]: its shape's name, where it sits, the strings and the dots. */
@Composable
fun VoicingDiagram(voicing: Voicing, modifier: Modifier = Modifier, size: Dp = 96.dp) {
    val color = MaterialTheme.colorScheme.onSurface
    val dot = MaterialTheme.colorScheme.primary
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(stringResource(R.string.voicing_caption, stringResource(voicing.shape.label)), style = MaterialTheme.typography.labelSmall)
        // `firstFret` 1 means the diagram starts at the nut. The caption then says "open" instead
        // of a fret number, and the top grid line is drawn thick.
        val first = voicing.firstFret
        Text(
            if (first == 1) stringResource(R.string.voicing_open) else stringResource(R.string.voicing_fret, first),
            style = MaterialTheme.typography.labelSmall,
        )
        Canvas(Modifier.size(size).semantics { contentDescription = voicing.fretText() }) {
            // The width is split into 7 columns so that the six strings sit at `gap`·1 to `gap`·6,
            // with a margin on each side. For example, a 140 px canvas gives a `gap` of 20 and
            // strings at x 20, 40 … 120. The height is split into 6 rows. The grid runs from row 1
            // to row 5, and the space above row 1 holds the open and muted marks.
            val gap = this.size.width / 7
            val row = this.size.height / 6
            for (s in 0 until 6) drawLine(color, Offset(gap * (s + 1), row), Offset(gap * (s + 1), row * 5), 2f)
            // Draws five fret lines at rows 1 to 5, which makes four fret spaces. Only the top
            // line, and only when the diagram starts at fret 1, is 6 px thick to stand for the
            // nut.
            for (f in 0..4) drawLine(color, Offset(gap, row * (f + 1)), Offset(gap * 6, row * (f + 1)), if (f == 0 && first == 1) 6f else 2f)
            // Each fret index `s` picks the string column at `gap`·(`s`+1), so the first entry of
            // `frets` is drawn leftmost.
            voicing.frets.forEachIndexed { s, fret ->
                val x = gap * (s + 1)
                when {
                    // A negative fret marks a muted string. It is drawn as an X in the band above
                    // the top line, between 0.3 and 0.8 of a row.
                    fret < 0 -> {
                        drawLine(color, Offset(x - 6, row * 0.3f), Offset(x + 6, row * 0.8f), 2f)
                        drawLine(color, Offset(x + 6, row * 0.3f), Offset(x - 6, row * 0.8f), 2f)
                    }
                    // Fret 0 is an open string, drawn as a hollow ring above the top line. Any
                    // other fret gets a filled dot centred in its space at row·(`fret` − `first` +
                    // 1.5). For example, with `first` 1 and `fret` 3 that gives row·3.5, midway
                    // between the lines at rows 3 and 4.
                    fret == 0 -> drawCircle(color, 6f, Offset(x, row * 0.55f), style = androidx.compose.ui.graphics.drawscope.Stroke(2f))
                    else -> drawCircle(dot, gap / 3, Offset(x, row * (fret - first + 1.5f)))
                }
            }
        }
    }
}

/** Choose a root (named in [naming]) and a quality from the basic and extended tiers. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ChordPicker(chord: Chord, naming: NoteNaming, onChord: (Chord) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Shows twelve root chips, 0 to 11, named through `naming`. Tapping one keeps the current
        // quality and swaps only the root.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            (0 until 12).forEach { root ->
                FilterChip(chord.root == root, { onChord(Chord(root, chord.quality)) }, { Text(naming.note(root)) })
            }
        }
        // Two tiers: first the qualities whose `extended` is false under the basic heading, then
        // those whose `extended` is true under the extended heading. Because `extended` is a
        // Boolean, every `Quality` entry lands in exactly one tier.
        listOf(R.string.quality_tier_basic to false, R.string.quality_tier_extended to true).forEach { (tier, extended) ->
            Text(stringResource(tier), style = MaterialTheme.typography.labelLarge)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Quality.entries.filter { it.extended == extended }.forEach { quality ->
                    val option = Chord(chord.root, quality)
                    // Each option keeps the current root. The chip is selected when the shown
                    // chord equals that option, and it is labelled with the option's full name.
                    FilterChip(chord == option, { onChord(option) }, { Text(option.name(naming)) })
                }
            }
        }
    }
}

/** The shape line under a chord's title, as text. */
@Composable
fun shapeLineText(line: ShapeLine, capo: Int, naming: NoteNaming): String {
    // A `Fingered` line names the fingered chord and adds the shape's label in parentheses when
    // `shape` is not null. A `Sounds` line names the sounding chord. Either text is then put into
    // the capo wrapper below.
    val text = when (line) {
        is ShapeLine.Fingered -> stringResource(R.string.shape_line_fingered, line.chord.name(naming)) +
            (line.shape?.let { " (" + stringResource(it.label) + ")" } ?: "")
        is ShapeLine.Sounds -> stringResource(R.string.shape_line_sounds, line.chord.name(naming))
    }
    // The capo number is passed as it is, whatever its value.
    return stringResource(R.string.shape_line_with_capo, text, capo)
}

/** A chord's title, shape line and best voicing, then its other voicings to pick from. */
@Composable
fun ChordCard(view: ChordView, onVoicing: (Voicing) -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(view.title, style = MaterialTheme.typography.displayMedium)
        // The shape line appears only when the view has one.
        view.shapeLine?.let { Text(shapeLineText(it, view.capo, view.noteNaming)) }
        // The best voicing is read and drawn only when the view has voicings. The row of
        // variations appears only when there are some, and it scrolls sideways.
        if (view.voicings.isNotEmpty()) {
            VoicingDiagram(view.best, size = 160.dp)
            if (view.variations.isNotEmpty()) {
                Text(stringResource(R.string.other_ways_to_play), style = MaterialTheme.typography.titleSmall)
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Each variation is drawn at 72 dp, and tapping it passes that voicing to
                    // `onVoicing`.
                    view.variations.forEach { VoicingDiagram(it, Modifier.clickable { onVoicing(it) }, 72.dp) }
                }
            }
        }
    }
}
