/*
 * Pins stickyView vertically as the scroll position changes: it sits at the bottom of the header
 * plus header image until the scroll offset passes that point, then follows the scroll offset.
 */
package app.upsell;

import android.view.View;

import com.belmerix.speechify2.databinding.FragmentUpsellBottomsheetBinding;

import kotlin.jvm.internal.Intrinsics;

public final class ScrollChangeListener implements View.OnScrollChangeListener {
    public final UpsellBottomSheetFragment fragment;

    public ScrollChangeListener(UpsellBottomSheetFragment upsellBottomSheetFragment) {
        this.fragment = upsellBottomSheetFragment;
    }

    @Override
    public final void onScrollChange(View view, int i, int i2, int i3, int i4) {
        UpsellBottomSheetFragment upsellBottomSheetFragment = this.fragment;
        int i5 = UpsellBottomSheetFragment.NO_FLAGS;
        Intrinsics.checkNotNullParameter(upsellBottomSheetFragment, "this$0");
        FragmentUpsellBottomsheetBinding upsellBinding = upsellBottomSheetFragment._binding;
        // _binding is null outside the view lifetime; checkNotNull throws then, so this listener
        // must only fire while the view exists.
        Intrinsics.checkNotNull(upsellBinding);
        int height = upsellBinding.headerLayout.getHeight();
        FragmentUpsellBottomsheetBinding upsellBinding2 = upsellBottomSheetFragment._binding;
        Intrinsics.checkNotNull(upsellBinding2);
        float height2 = upsellBinding2.headerImage.getHeight() + height;
        // i2 is the new vertical scroll offset. Example: header 200 px and image 300 px give 500;
        // at scrollY 120 the view stays at 500, and at scrollY 650 it moves to 650.
        float f = i2;
        // Keep the view below the header until it scrolls past it
        if (height2 - f > 0.0f) {
            FragmentUpsellBottomsheetBinding upsellBinding3 = upsellBottomSheetFragment._binding;
            Intrinsics.checkNotNull(upsellBinding3);
            upsellBinding3.stickyView.setY(height2);
            return;
        }
        FragmentUpsellBottomsheetBinding upsellBinding4 = upsellBottomSheetFragment._binding;
        Intrinsics.checkNotNull(upsellBinding4);
        upsellBinding4.stickyView.setY(f);
    }
}
