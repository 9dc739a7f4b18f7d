/*
 * Applies fixed gallery picker settings for the scan flow: a themed style, an arrow color, a
 * localized title, an uppercased done label, no camera entry and single selection.
 */
package app.scan

import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.scan.ScanFlowActivity
import gallery.GalleryPickerOptions
import gk.s_2
import java.util.Locale
import w0.a_2

/**
 * Configuration block for [GalleryPickerOptions].
 */
internal class GalleryPickerConfigurator(
  private val activity: ScanFlowActivity
) : (GalleryPickerOptions) -> Unit {
  override fun invoke(options: GalleryPickerOptions) {
    options.theme = R.style.GalleryPickerTheme;
    options.emptyText = ""
    options.showCamera = false
    options.arrowColor = a_2.d_2.a(activity, R.color.gallery_picker_arrow);
      options.title = activity.getString(R.string.activity_scan_flow_title_add_from_gallery);
      // Uppercasing uses the device's default locale, matching the language of the localized
      // string.
      options.doneLabel = activity.getString(R.string.common_action_done).uppercase(Locale.getDefault());
      options.allowMultiple = false;
      options.mode = s_2.y_3;
  }
}
