/*
 * One click listener serving three crop-screen actions, chosen by kind. Case 0 finishes cropping
 * and case 1 dismisses the screen; any other value marks the selected page reviewed and moves the
 * selection forward. The two navigation cases log an Amplitude event with empty properties and a
 * matching debug line before navigating.
 */
package app.listeners;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.analytics.AnalyticsManager;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.screens.scan.ScanViewModel;
import com.belmerix.speechify2.screens.scan.crop.CropFragment;

import java.util.Objects;

import org.json.JSONObject;

public final class CropFragmentClickListener implements View.OnClickListener {
  /**
   * Fixed at construction; any value other than 0 and 1 takes the default branch.
   */
  public final int kind;
  public final CropFragment fragment;

  @Override
  public final void onClick(View v) {
    switch (this.kind) {
      case 0: {
        java.util.Map<String, Object> properties = java.util.Collections.emptyMap();
        AnalyticsManager.getInstance().logEvent("android_" + "crop_finished", new JSONObject(properties));
        Log.d("AnalyticsManagerLogging", "track: eventName: crop_finished, properties : " + properties + " ");
        // The crop is applied and the cropping flag cleared before navigation leaves this fragment
        // for the edit-pages screen.
        fragment.applyCrop();
        fragment.getScanViewModel().setCropping(false);
        NavController controller = NavHostFragment.findNavController(fragment);
        controller.navigate(R.id.action_cropFragment_to_editPagesFragment, new Bundle());
        break;
      }
      case 1: {
        java.util.Map<String, Object> properties = java.util.Collections.emptyMap();
        AnalyticsManager.getInstance().logEvent("android_" + "crop_dismissed", new JSONObject(properties));
        Log.d("AnalyticsManagerLogging", "track: eventName: crop_dismissed, properties : " + properties + " ");
        NavController controller = NavHostFragment.findNavController(fragment);
        // Goes back to the previous destination without applying the crop.
        controller.navigateUp();
        break;
      }
      default: {
        ScanViewModel.ScanPage current = fragment.getSelectedPage();
        if (current != null) {
          ScanViewModel model = fragment.getScanViewModel();
          // Mark the stored page with the same id as reviewed
          ScanViewModel.ScanPage match = null;
          // Matches by id with Objects.equals, which also pairs two null ids; only the first match
          // is marked.
          for (ScanViewModel.ScanPage page : model.pages) {
            if (Objects.equals(page.id, current.id)) {
              match = page;
              break;
            }
          }
          if (match != null) {
            match.reviewed = true;
          }
          // updatePages runs whenever a page is selected, even if no stored page matched.
          model.updatePages();
        }
        SelectedImagesAdapter adapter = fragment.getPageAdapter();
        // Advances one page but clamps to the last index: with 4 items at position 3, min(4, 3)
        // keeps 3. With an empty list the target is -1.
        adapter.selectPage(Math.min(adapter.getSelectedPosition() + 1, adapter.getItems().size() - 1));
      }
    }
  }

  public CropFragmentClickListener(final CropFragment fragment,
      final int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }
}
