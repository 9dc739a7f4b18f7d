package app.parser

import android.content.ContentResolver
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.text.Html
import android.webkit.MimeTypeMap
import app.billing.Resource
import chunking.TextChunks
import com.tom_roush.pdfbox.pdmodel.PDDocument
import epub.EpubContents
import epub.EpubResource
import epub.EpubResources
import epub.TableOfContents
import epubmedia.MediaTypes
import epubreader.EpubMetadata
import epubreader.EpubParser
import epubreader.NcxDocument
import epubutil.EpubXml
import html.HtmlDocument
import pdfio.MemorySettings
import pdfio.ScratchBuffer
import pdfio.ScratchStorage
import pdfparse.PdfParser
import pdftext.PDFTextStripper
import xml.append
import xml.copyAttributes
import xml.createElement
import xml.firstElementByTagNameNS
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipInputStream
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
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
        return if (isFileTooBig(path, resolver)) {
          val input = resolver.openInputStream(Uri.parse(path))
          val metadata = EpubMetadata()
          val stream = ZipInputStream(input!!)
          val contents = EpubContents()
          val rootFiles = EpubResources()
          while (true) {
            val entry = stream.nextEntry ?: break
            if (entry.isDirectory) continue
            val file = EpubResource(stream, entry.name)
            // HTML files are read as UTF-8
            if (file.mediaType === MediaTypes.XHTML) {
              file.inputEncoding = "UTF-8"
            }
            rootFiles.add(file)
          }

          rootFiles.files.remove("mimetype")
          val toc = rootFiles.files.remove("META-INF/container.xml")

          val effectiveTocPath = if (toc != null) {
            try {
              val document = EpubXml.parse(toc)
              val documentElement = document.documentElement
              val rootfiles = documentElement.getElementsByTagName("rootfiles")
              val rootfilesElement = rootfiles.item(0) as Element
              val rootfile = rootfilesElement.getElementsByTagName("rootfile")
              val rootFileElement = rootfile.item(0) as Element
              val tocPath = rootFileElement.getAttribute("full-path")
              tocPath.takeIf(String::isNotBlank) ?: "OEBPS/content.opf"
            } catch (ex: Exception) {
              EpubMetadata.log.warn(ex.message, ex)
              "OEBPS/content.opf"
            }
          } else "OEBPS/content.opf"

          val opfFile = rootFiles.files.remove(effectiveTocPath)

          try {
            EpubParser.parseOpf(opfFile, metadata, contents, rootFiles)
          } catch (ex: Exception) {
            EpubMetadata.log.warn(ex.message, ex)
          }

          val tocFile = contents.manifest.tocFile
          if (tocFile == null) {
            NcxDocument.tocLog.info("Book does not contain a table of contents file")
          } else {
            try {
              val tocDoc = EpubXml.parse(tocFile)
              val navMap = firstElementByTagNameNS(
                tocDoc.documentElement,
                "http://www.daisy.org/z3986/2005/ncx/",
                "navMap"
              )
              contents.toc = TableOfContents(NcxDocument.readReferences(navMap.childNodes, contents))
            } catch (ex: Exception) {
              NcxDocument.tocLog.warn(ex.message, ex)
            }
          }

          val chapters = arrayListOf<String>()

          // Unique content files in order: cover, manifest items, table of contents, guide
          val files = LinkedHashMap<String, EpubResource>()
          EpubContents.addToContents(contents.coverPage(), files)
          for (item in contents.manifest.items) {
            EpubContents.addToContents(item.resource, files)
          }
          val tableOfContents = contents.toc!!
          val tocFiles = ArrayList<EpubResource>()
          TableOfContents.collectUniqueResources(HashSet<String>(), tocFiles, tableOfContents.references)
          for (file in tocFiles) {
            EpubContents.addToContents(file, files)
          }
          for (reference in contents.guide.references) {
            EpubContents.addToContents(reference.resource, files)
          }
          val epubContents = ArrayList(files.values)

          for (ec in epubContents) {
            val html = String(ec.bytes(), StandardCharsets.UTF_8)

            val saxSource = InputSource(html.reader())
            val document =
              DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(saxSource)
            val root = document.documentElement
            val documentTemp = createElement(root.tagName)
            root.copyAttributes(documentTemp)

            val childNodes = root.childNodes
            (0 until childNodes.length).map { childNodes.item(it) }.forEach {
              append(it, documentTemp)
            }

            val body = documentTemp.children
              .filterIsInstance<HtmlDocument>()
              .first { it.name == "body" }
            val htmlText = body.render(false)
            val htmlDocument =
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT)
              } else Html.fromHtml(htmlText)

            chapters.add(clean(htmlDocument.toString().trim()))
          }

          val chunks = TextChunks.split(chapters.joinToString("\n"))
          val title = with(contents.metadata.titles ?: emptyList<String>()) {
            firstOrNull { it.isNotBlank() } ?: ""
          }

          Resource.Success(ParsedDocument(name = title, chapters = chunks))
        } else Resource.Error("ERROR_FILE_TOO_BIG")
      }
      1 -> {
        val uri = Uri.parse(path)
        val isOriginalEpub = MimeTypeMap.getSingleton()
          .getExtensionFromMimeType(resolver.getType(uri))
          ?.endsWith("epub") == true
        return if (isOriginalEpub) {
          UriDocumentParser(path, resolver, 0).load()
        } else {
          UriDocumentParser(path, resolver, 2).load()
        }
      }
      else -> {
        return if (isFileTooBig(path, resolver)) {
          val chapters = arrayListOf<String>()

          val uri = Uri.parse(path)
          val input = resolver.openInputStream(uri)!!

          // Copy the stream into a temp-file backed buffer and parse it as a PDF
          val storage = ScratchStorage(MemorySettings(false, true, 0L, -1L))
          val document = try {
            val buffer = ScratchBuffer(storage)
            val bytes = ByteArray(8192)
            while (true) {
              val read = input.read(bytes)
              if (read <= -1) break
              buffer.write(bytes, 0, read)
            }
            buffer.seek(0L)
            val parser = PdfParser(buffer, "", null, null, storage)
            parser.parse()
            val cosDocument = parser.document
              ?: throw IOException("You must call parse() before calling getDocument()")
            PDDocument(cosDocument, parser.source, parser.permissions)
          } catch (e: IOException) {
            try {
              storage.close()
            } catch (ignored: IOException) {
            }
            throw e
          }

          val stripper = PDFTextStripper()
          stripper.sortByPosition = false
          stripper.articleStart = " "
          stripper.paragraphEnd = "\n\n"

          // Title is the first four characters of the display name
          val documentName = getDisplayName(resolver, uri)
          val documentTitle = documentName?.take(4) ?: run {

            // Otherwise the title is built from the current date
            val pattern = "dd MMM"
            val dateFormat = SimpleDateFormat(pattern, Locale.US)
            val date = dateFormat.format(Date())
            "Document - $date"
          }

          try {
            val pageCount = document.numberOfPages
            var sb = ""
            for (i in 0 until pageCount) {
              stripper.startPage = i + 1
              stripper.endPage = i + 1
              sb += clean(stripper.getText(document).trim()) + "\n"
            }

            chapters.add(sb)
            Resource.Success(ParsedDocument(name = documentTitle, chapters = chapters))
          } catch (e: Throwable) {
            Resource.Error("ERROR_UNKNOWN")
          } finally {
            document.close()
            input.close()
          }

        } else Resource.Error("ERROR_FILE_TOO_BIG")
      }
    }
  }

  @Suppress("SameParameterValue")
  fun getDisplayName(resolver: ContentResolver, uri: Uri): String? {
    val cursor = resolver.query(uri, null, null, null, null) ?: return null
    val columnIndex: Int = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
    cursor.moveToFirst()
    val displayName = cursor.getString(columnIndex)
    cursor.close()
    return displayName
  }
}
