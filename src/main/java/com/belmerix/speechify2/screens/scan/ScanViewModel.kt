package com.belmerix.speechify2.screens.scan

import android.graphics.PointF
import androidx.lifecycle.ViewModel

/** The scan flow's state. Only the page model is here so far (LibraryRepository.processPage saves pages). */
class ScanViewModel : ViewModel() {
    /** A photographed page: its image file and the page corners found or set on it. */
    data class ScanPage(val path: String, var corners: List<PointF>? = null)
}
