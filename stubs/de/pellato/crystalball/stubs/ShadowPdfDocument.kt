/*
 * Stand-in, for Robolectric only: a shadow of android.graphics.pdf.PdfDocument, which Robolectric
 * leaves out (its native document is never made, so every call fails with "document is closed!").
 * Each page gets a plain canvas; writeTo writes, page by page, the texts drawn on it, as
 * Robolectric's legacy canvas records them. It is no PDF writer: registered in
 * robolectric.properties for the tests and the start command.
 */
package de.pellato.crystalball.stubs

import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyCanvas
import java.io.OutputStream

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = mutableListOf<Canvas>()

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val canvas = Canvas()
        pages += canvas
        val constructor = PdfDocument.Page::class.java.getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
        constructor.isAccessible = true
        return constructor.newInstance(canvas, info)
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {}

    @Implementation
    fun writeTo(out: OutputStream) {
        val text = StringBuilder("%PDF-1.4 stand-in\n")
        pages.forEachIndexed { n, canvas ->
            text.append("% page ${n + 1}\n")
            val shadow = Shadow.extract<ShadowLegacyCanvas>(canvas)
            repeat(shadow.textHistoryCount) { text.append(shadow.getDrawnTextEvent(it).text).append('\n') }
        }
        out.write(text.toString().toByteArray())
    }

    @Implementation
    fun close() {}
}
