/*
 * Loads a content URI into a ParsedDocument holding a title and text chapters, read as an ePub, a
 * PDF, or whichever the MIME type indicates. The ePub path unzips every entry into epublib
 * resources and lets epublib assemble the book. It then converts each content file's XHTML body to
 * plain text and splits the joined text with TextChunks. The PDF path buffers the stream in temp
 * files, extracts each page on its own and puts all pages into one chapter. Oversized files and
 * load errors come back as Resource.Failure with an error code string.
 */
package app.parser

import android.content.ContentResolver
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.text.Html
import android.webkit.MimeTypeMap
import app.billing.Resource
import chunking.TextChunks
import com.tom_roush.pdfbox.io.MemoryUsageSetting
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import nl.siegmann.epublib.domain.Resource as EpubResource
import nl.siegmann.epublib.domain.Resources as EpubResources
import nl.siegmann.epublib.epub.EpubReader
import nl.siegmann.epublib.service.MediatypeService
import org.redundent.kotlin.xml.Node
import org.redundent.kotlin.xml.parse
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipInputStream
import javax.xml.parsers.DocumentBuilderFactory
import org.xml.sax.InputSource

// mode: 0 = ePub, 1 = pick ePub or PDF by MIME type, any other value = PDF
class UriDocumentParser(
  private val path: String,
  private val resolver: ContentResolver,
  private val mode: Int
) : BaseParser() {

  override suspend fun load(): Resource<ParsedDocument> {
    when (mode) {
      0 -> {
        // The size check runs before any stream is opened, so an oversized file is never read.
        return if (!isFileTooBig(path, resolver)) {
          val input = resolver.openInputStream(Uri.parse(path))
          val stream = ZipInputStream(input!!)
          val rootFiles = EpubResources()
          try {
          while (true) {
            // A null entry means the archive is exhausted, and directories carry no data.
            val entry = stream.nextEntry ?: break
            if (entry.isDirectory) continue
            // EpubResource reads the current entry's bytes from the shared stream, so it must be
            // built before nextEntry advances.
            val file = EpubResource(stream, entry.name)
            // HTML files are read as UTF-8
            if (file.mediaType === MediatypeService.XHTML) {
              file.inputEncoding = "UTF-8"
            }
            rootFiles.add(file)
          }

          } finally {
            stream.close()
          }
          // epublib reads the container, the OPF package and the NCX table of contents; its
          // contents are the unique files in order: cover, spine items, table of contents, guide
          val contents = EpubReader().readEpub(rootFiles)
          val chapters = arrayListOf<String>()
          val epubContents = contents.contents

          for (ec in epubContents) {
            // Every content file is decoded as UTF-8, whatever its declared encoding.
            val html = String(ec.data, StandardCharsets.UTF_8)

            val saxSource = InputSource(html.reader())
            val document =
              DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(saxSource)
            val documentTemp = parse(document)

            // Only the first element named body is used, and first throws when there is none.
            val body = documentTemp.children
              .filterIsInstance<Node>()
              .first { it.nodeName == "body" }
            val htmlText = body.toString(false)
            val htmlDocument =
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT)
              } else Html.fromHtml(htmlText)

            chapters.add(clean(htmlDocument.toString().trim()))
          }

          // The chapters are joined before chunking, so chunk boundaries need not follow chapter
          // boundaries.
          val chunks = TextChunks.split(chapters.joinToString("\n"))
          // The title is the first non-blank metadata title, or an empty string when there is
          // none.
          val title = with(contents.metadata.titles ?: emptyList<String>()) {
            firstOrNull { it.isNotBlank() } ?: ""
          }

          Resource.Success(ParsedDocument(name = title, chapters = chunks))
        } else Resource.Failure("ERROR_FILE_TOO_BIG")
      }
      1 -> {
        val uri = Uri.parse(path)
        // For example, application/epub+zip maps to "epub" and picks mode 0, while an unknown type
        // yields null and falls to PDF.
        val isOriginalEpub = MimeTypeMap.getSingleton()
          .getExtensionFromMimeType(resolver.getType(uri))
          ?.endsWith("epub") == true
        return if (isOriginalEpub) {
          // The delegate gets a fixed mode, so MIME detection runs only once.
          UriDocumentParser(path, resolver, 0).load()
        } else {
          UriDocumentParser(path, resolver, 2).load()
        }
      }
      else -> {
        return if (!isFileTooBig(path, resolver)) {
          val chapters = arrayListOf<String>()

          val uri = Uri.parse(path)
          val input = resolver.openInputStream(uri)!!

          // Copy the stream into a temp-file backed buffer and parse it as a PDF
          val document = try {
            // The document is loaded with an empty password and temp-file-only memory, and on
            // failure the stream is closed before returning.
            PDDocument.load(input, "", null, null, MemoryUsageSetting.setupTempFileOnly())
          } catch (e: Throwable) {
            input.close()
            return Resource.Failure("ERROR_UNKNOWN")
          }

          try {

          val stripper = PDFTextStripper()
          // Text is kept in content-stream order instead of being re-sorted by page position.
          stripper.sortByPosition = false
          stripper.articleStart = " "
          stripper.paragraphEnd = "\n\n"

          // Title is the display name without its extension
          val documentName = getDisplayName(resolver, uri)
          // Only the last extension is dropped, so "a.b.pdf" becomes "a.b".
          val documentTitle = documentName?.substringBeforeLast('.') ?: run {

            // Otherwise the title is built from the current date
            val pattern = "dd MMM"
            val dateFormat = SimpleDateFormat(pattern, Locale.US)
            val date = dateFormat.format(Date())
            "Document - $date"
          }

            val pageCount = document.numberOfPages
            var sb = ""
            for (i in 0 until pageCount) {
              // PDFTextStripper numbers pages from 1, and setting start and end to the same page
              // extracts exactly that page.
              stripper.startPage = i + 1
              stripper.endPage = i + 1
              sb += clean(stripper.getText(document).trim()) + "\n"
            }

            chapters.add(sb)
            Resource.Success(ParsedDocument(name = documentTitle, chapters = chapters))
          } catch (e: Throwable) {
            // Extraction errors become ERROR_UNKNOWN, and the finally block closes the document
            // and the stream on every path.
            Resource.Failure("ERROR_UNKNOWN")
          } finally {
            document.close()
            input.close()
          }

        } else Resource.Failure("ERROR_FILE_TOO_BIG")
      }
    }
  }

  @Suppress("SameParameterValue")
  fun getDisplayName(resolver: ContentResolver, uri: Uri): String? {
    // This returns null if the query gives no cursor, the column is absent or there are no rows.
    val cursor = resolver.query(uri, null, null, null, null) ?: return null
    val displayName = try {
      val columnIndex: Int = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
      if (columnIndex >= 0 && cursor.moveToFirst()) cursor.getString(columnIndex) else null
    } finally {
      cursor.close()
    }
    return displayName
  }
}
