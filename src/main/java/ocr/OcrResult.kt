package ocr

/** Text recognised on a scanned page. */
data class OcrResult(val text: String)
