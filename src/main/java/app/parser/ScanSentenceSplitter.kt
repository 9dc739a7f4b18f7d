/*
 * Turns line breaks inside OCR text sentences into spaces, using US-English sentence boundaries,
 * and returns the full text as a success.
 */
package app.parser

import app.billing.Resource
import java.text.BreakIterator
import java.util.Locale
import ocr.OcrResult

class ScanSentenceSplitter(private val input: Resource<OcrResult>) {

  fun split(): Resource<String> {
    var text = input.data!!.text
    val iterator = BreakIterator.getSentenceInstance(Locale.US)
    iterator.setText(text)

    var start = iterator.first()
    var end = iterator.next()
    while (end != BreakIterator.DONE) {
      // remove EOL's in sentences
      val shouldCleanup = text.substring(start until end).contains('.')
      if (shouldCleanup) {
        val partString = text.substring(start until end - 1).replace("\n", " ")
        // The replacement has the same length, so the iterator's offsets stay valid.
        text = text.replaceRange(start until end - 1, partString)
        // Start moves only after a cleaned span, so spans without a period merge forward.
        start = end
      }
      end = iterator.next()
    }
    return Resource.Success(text)
  }
}
