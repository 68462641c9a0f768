/*
 * Renders a song into a multi-page A4 PDF with Android's PdfDocument and writes it to the stream
 * the caller passes in. write keeps a running vertical cursor y and the current page. Every
 * drawing step first asks the local room function for a canvas, and room starts a new page when
 * the requested height would pass the bottom margin. Each part lays its chords out in a grid of
 * CELL-wide columns that wraps at the right margin. diagram draws each chord's best voicing as a
 * small fret grid.
 */
package de.pellato.crystalball.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import de.pellato.crystalball.ChordView
import de.pellato.crystalball.NameStyle
import de.pellato.crystalball.R
import de.pellato.crystalball.Settings
import de.pellato.crystalball.audio.NoteNaming
import de.pellato.crystalball.chords.Voicing
import de.pellato.crystalball.songs.Song
import java.io.OutputStream

/** A song as a PDF: title, capo, comment, and each part's chords with their diagrams, on A4 pages. */
object SongPdf {
    /**
     * 595 by 842 is the A4 size in PostScript points, the unit PdfDocument page sizes use.
     */
    private const val WIDTH = 595
    private const val HEIGHT = 842
    private const val MARGIN = 48f
    /**
     * Width of one chord column. Starting at x = 48, the cells begin at 48, 128, 208, 288, 368 and
     * 448; the next one, at 528, would end at 608, past 547, so each row holds six chords.
     */
    private const val CELL = 80f
    private const val CHORD_HEIGHT = 110f

    fun write(context: Context, song: Song, nameStyle: NameStyle, naming: NoteNaming, stream: OutputStream) {
        val document = PdfDocument()
        val text = Paint().apply { textSize = 12f; isAntiAlias = true }
        val heading = Paint(text).apply { textSize = 20f; isFakeBoldText = true }
        val line = Paint().apply { strokeWidth = 1f }
        // Carries the song's capo and the caller's name style and note naming into ChordView.of,
        // so the PDF titles follow the song's capo rather than the app's current one.
        val settings = Settings(capo = song.capo, nameStyle = nameStyle, noteNaming = naming)
        var pageNumber = 0
        var page: PdfDocument.Page? = null
        var y = 0f
        /** The canvas with room for [height] more, on a new page when this one is full. */
        fun room(height: Float): Canvas {
            val current = page
            // A page is reused only while the block still fits above the bottom margin. The first
            // call always starts a page because page is still null.
            if (current != null && y + height <= HEIGHT - MARGIN) return current.canvas
            // PdfDocument allows only one open page, so the current page must be finished before
            // the next is started.
            current?.let(document::finishPage)
            // The pre-increment makes page numbers start at 1.
            val next = document.startPage(PdfDocument.PageInfo.Builder(WIDTH, HEIGHT, ++pageNumber).create())
            page = next
            y = MARGIN
            return next.canvas
        }
        try {
            // Each step draws at y plus a baseline offset, then advances y by the same height it
            // asked room for, so room's fit check matches what is drawn.
            room(30f).drawText(song.title, MARGIN, y + 20f, heading)
            y += 30f
            val capo = if (song.capo == 0) context.getString(R.string.song_capo_note_empty)
            else context.getString(R.string.song_capo_note, song.capo)
            room(20f).drawText(capo, MARGIN, y + 14f, text)
            y += 20f
            song.comment.lines().filter { it.isNotBlank() }.forEach {
                room(16f).drawText(it, MARGIN, y + 12f, text)
                y += 16f
            }
            song.parts.forEach { part ->
                y += 12f
                // This asks for the heading plus one full chord row, so a part name is never left
                // alone at the foot of a page without its first row.
                room(24f + CHORD_HEIGHT).drawText(part.name, MARGIN, y + 16f, heading)
                y += 24f
                var x = MARGIN
                part.chords.forEach { chord ->
                    if (x + CELL > WIDTH - MARGIN) {
                        x = MARGIN
                        y += CHORD_HEIGHT
                    }
                    // The fit is checked for every chord. A wrapped row that no longer fits moves
                    // to a fresh page, and y resets to the top margin; x is already at the left
                    // margin because of the wrap just before.
                    val canvas = room(CHORD_HEIGHT)
                    val view = ChordView.of(chord.chord, settings, chord.voicing)
                    canvas.drawText(view.title, x, y + 12f, text)
                    // best is read only when at least one voicing exists. A chord with no voicings
                    // gets its title and no diagram.
                    if (view.voicings.isNotEmpty()) diagram(context, canvas, view.best, x, y + 24f, line)
                    x += CELL
                }
                // Steps past the part's last row, whether that row is full or not.
                y += CHORD_HEIGHT
            }
            // The last page is still open here and must be finished before writeTo.
            page?.let(document::finishPage)
            document.writeTo(stream)
        } finally {
            // Closing in finally releases the document even when drawing or writing throws.
            document.close()
        }
    }

    /** Six strings, four frets from the lowest fretted one, a dot per fretted string, x for muted. */
    private fun diagram(context: Context, canvas: Canvas, voicing: Voicing, left: Float, top: Float, paint: Paint) {
        val gap = 10f
        val first = voicing.firstFret
        for (s in 0 until 6) canvas.drawLine(left + s * gap, top, left + s * gap, top + 4 * gap * 1.5f, paint)
        for (f in 0..4) canvas.drawLine(left, top + f * gap * 1.5f, left + 5 * gap, top + f * gap * 1.5f, paint)
        // A negative fret draws an x above the grid. A fret of 0 draws nothing, which leaves an
        // open string unmarked.
        voicing.frets.forEachIndexed { s, fret ->
            when {
                fret < 0 -> canvas.drawText("x", left + s * gap - 3f, top - 3f, paint)
                // The dot is centred between fret lines, counted from firstFret. For example, with
                // firstFret 3 and fret 4 the centre is at top + (4 - 3 + 0.5) * 15 = top + 22.5.
                fret > 0 -> canvas.drawCircle(left + s * gap, top + (fret - first + 0.5f) * gap * 1.5f, 4f, paint)
            }
        }
        // The starting fret number is printed to the right of the grid only when the grid does not
        // begin at fret 1.
        if (first > 1) canvas.drawText(context.getString(R.string.voicing_fret, first), left + 5 * gap + 4f, top + gap, paint)
    }
}
