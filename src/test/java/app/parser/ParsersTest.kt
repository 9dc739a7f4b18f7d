package app.parser

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import app.billing.Resource
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.FileInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Text, PDF and EPUB files made here, read through content:// like the document picker's. */
@RunWith(RobolectricTestRunner::class)
class ParsersTest {

    /** A document provider: files of the test's cache dir by name, with their display name and size. */
    class Files : ContentProvider() {
        override fun onCreate() = true
        private fun file(uri: Uri) = File(context!!.cacheDir, uri.lastPathSegment!!)
        /**
         * Projection, selection and sort arguments are ignored; every query returns one row.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor {
            val name = uri.lastPathSegment!!
            // "huge…" files report 1 GB, past the import limit
            val size = if (name.startsWith("huge")) 1L shl 30 else file(uri).length()
            // "unnamed…" files come without a display name column, as some providers give them
            if (name.startsWith("unnamed")) return MatrixCursor(arrayOf(OpenableColumns.SIZE)).apply { addRow(arrayOf<Any>(size)) }
            // The usual row: display name and byte size, e.g. "Quarterly report.pdf" and its
            // length, from which the PDF test expects the title "Quarterly report".
            return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf<Any>(name, size)) }
        }
        /**
         * Serves the file read-only for callers that open a descriptor instead of a stream.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
        /**
         * These remaining overrides are required by ContentProvider; the tests only read, so they
         * do nothing.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    /**
     * Getters, not stored values, so each call uses the application Robolectric set up for the
     * current test.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val resolver get() = context.contentResolver

    @Before
    fun setUp() {
        // Must run before any Uri is resolved; "docs" is the authority write() builds its Uris
        // with.
        Robolectric.setupContentProvider(Files::class.java, "docs")
        // pdfbox-android needs its resources loaded from the context before it can load or save
        // documents.
        PDFBoxResourceLoader.init(context)
    }

    private fun write(name: String, block: (File) -> Unit): String {
        val file = File(context.cacheDir, name)
        block(file)
        val uri = Uri.parse("content://docs/$name")
        // The supplier opens a new FileInputStream on each call, so every read starts at the first
        // byte.
        shadowOf(resolver).registerInputStreamSupplier(uri) { FileInputStream(file) }
        return uri.toString()
    }

    @Test
    fun textKeepsTitleAndCleansBody() = runBlocking {
        val doc = TextParser("My notes", "  first line  \n\n\n\nsecond\u00AD line ", 0).parse()
        assertTrue(doc.isSuccess)
        assertEquals("My notes", doc.data!!.title)
        assertEquals(listOf("first line\n\nsecond line"), doc.data!!.text)
        // a blank title is built from the text
        assertEquals("Pasted heading", TextParser(" ", "\nPasted heading\nbody", 0).parse().data!!.title)
    }

    @Test
    fun pdfPagesAndTitleFromDisplayName() = runBlocking {
        // The font is loaded from a file path on the test machine, so the test needs DejaVuSans at
        // that path.
        val uri = write("Quarterly report.pdf") { f ->
            PDDocument().use { pdf ->
                // an embedded font: the standard 14 fonts' metrics are pdfbox-android assets
                val font = PDType0Font.load(pdf, File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"))
                // One page per string, so the parser must read both pages to pass.
                listOf("Hello from page one", "And page two").forEach { line ->
                    val page = PDPage()
                    pdf.addPage(page)
                    PDPageContentStream(pdf, page).use {
                        // Each line is placed 72 points from the left and 700 from the bottom, at
                        // 12 points.
                        it.beginText(); it.setFont(font, 12f); it.newLineAtOffset(72f, 700f)
                        it.showText(line); it.endText()
                    }
                }
                pdf.save(f)
            }
        }
        // Goes through the Uri path, as a picked file would, rather than reading the file
        // directly.
        val doc = UriDocumentParser(uri, resolver, 1).parse()
        // The parser's error string is the assertion message, so a failure shows why parsing
        // failed.
        assertTrue(doc.error, doc.isSuccess)
        assertEquals("Quarterly report", doc.data!!.title)
        // Pages may come back as separate list items, so they are joined before searching.
        val text = doc.data!!.text.joinToString("\n")
        assertTrue(text, text.contains("Hello from page one") && text.contains("And page two"))
        // a provider that gives no display name: the title falls back to the date
        val unnamed = write("unnamed.pdf") { File(context.cacheDir, "Quarterly report.pdf").copyTo(it, true) }
        val dated = UriDocumentParser(unnamed, resolver, 1).parse()
        assertTrue(dated.error, dated.isSuccess)
        // The expected fallback title is "Document - " plus today's day and short month, formatted
        // in the US locale.
        assertEquals("Document - " + SimpleDateFormat("dd MMM", Locale.US).format(Date()), dated.data!!.title)
    }

    @Test
    fun epubChaptersInSpineOrderAndTitle() = runBlocking {
        val uri = write("book.epub") { f ->
            ZipOutputStream(FileOutputStream(f)).use { zip ->
                fun put(name: String, text: String) { zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() }
                // The mimetype entry is written first, as the EPUB container format expects.
                put("mimetype", "application/epub+zip")
                put("META-INF/container.xml", """<?xml version="1.0"?><container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""")
                // The spine lists c2 before c1, the reverse of the manifest, so the expected
                // output proves spine order is followed.
                put("OEBPS/content.opf", """<?xml version="1.0"?><package xmlns="http://www.idpf.org/2007/opf" version="2.0" unique-identifier="id"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:title>A Small Book</dc:title><dc:identifier id="id">b1</dc:identifier></metadata><manifest><item id="c1" href="one.xhtml" media-type="application/xhtml+xml"/><item id="c2" href="two.xhtml" media-type="application/xhtml+xml"/></manifest><spine><itemref idref="c2"/><itemref idref="c1"/></spine></package>""")
                put("OEBPS/one.xhtml", """<html xmlns="http://www.w3.org/1999/xhtml"><head><title>t</title></head><body><p>Chapter one text.</p></body></html>""")
                put("OEBPS/two.xhtml", """<html xmlns="http://www.w3.org/1999/xhtml"><head><title>t</title></head><body><p>Chapter two comes first.</p></body></html>""")
            }
        }
        val doc = UriDocumentParser(uri, resolver, 0).parse()
        assertTrue(doc.error, doc.isSuccess)
        assertEquals("A Small Book", doc.data!!.title)
        // Both chapters come back as one list element, joined by a newline in spine order.
        assertEquals(listOf("Chapter two comes first.\nChapter one text."), doc.data!!.text)
    }

    @Test
    fun scannedSentencesAreJoinedAcrossLineBreaks() {
        // Line breaks inside sentences become spaces: "One line\nbroken here." turns into "One
        // line broken here.".
        val text = ScanSentenceSplitter(Resource.Success(ocr.OcrResult("One line\nbroken here. Next\nline."))).split().data
        assertEquals("One line broken here. Next line.", text)
    }

    @Test
    fun fileThatIsNotADocumentFails() = runBlocking {
        // 2048 bytes from a repeating arithmetic pattern, with no document structure in them.
        val uri = write("photo.pdf") { it.writeBytes(ByteArray(2048) { i -> (i * 31).toByte() }) }
        // Either outcome passes: a Failure result, or an IOException thrown from pdfbox.
        try {
            val doc = UriDocumentParser(uri, resolver, 1).parse()
            assertTrue(doc is Resource.Failure)
        } catch (expected: IOException) {
            // pdfbox rejects it; ProcessPageWorker reports it as ERROR_UNKNOWN
        }
        // a document past the size limit is not read
        val huge = write("huge.pdf") { it.writeBytes(ByteArray(10)) }
        // The "huge" prefix makes the provider report 1 GB although the file holds 10 bytes, so
        // the size check rejects it for both parser kinds before reading.
        assertEquals("ERROR_FILE_TOO_BIG", UriDocumentParser(huge, resolver, 2).parse().error)
        assertEquals("ERROR_FILE_TOO_BIG", UriDocumentParser(huge, resolver, 0).parse().error)
        // an unknown record kind has no parser result
        val none = object : BaseParser() {}.parse()
        assertEquals("ERROR_DOCUMENT_TYPE_NOT_RECOGNIZED", none.error)
    }
}
