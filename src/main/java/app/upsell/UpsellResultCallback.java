/*
 * Activity-result callback shared by the two upsell screens: each constructor records which host
 * it holds, and onActivityResult casts obj back to that host and moves it on only when the
 * launched activity reported success.
 */
package app.upsell;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import kotlin.jvm.internal.Intrinsics;

public final class UpsellResultCallback implements ActivityResultCallback {
    public final Object obj;
    /**
     * 0 means obj is a DiscountUpsellSheet and 1 an UpsellBottomSheetFragment; only the
     * constructors set it, so the casts in onActivityResult match.
     */
    public final int switching_field;

    public UpsellResultCallback(DiscountUpsellSheet discountUpsellSheet) {
        this.switching_field = 0;
        this.obj = discountUpsellSheet;
    }

    public UpsellResultCallback(UpsellBottomSheetFragment upsellBottomSheetFragment) {
        this.switching_field = 1;
        this.obj = upsellBottomSheetFragment;
    }

    @Override
    public final void onActivityResult(Object obj) {
        switch (this.switching_field) {
            case 0:
                DiscountUpsellSheet discountUpsellSheet = (DiscountUpsellSheet) this.obj;
                ActivityResult result = (ActivityResult) obj;
                int i = DiscountUpsellSheet.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(discountUpsellSheet, "this$0");
                // -1 is Activity.RESULT_OK; a cancelled result (0) or any other code does nothing.
                if (result.getResultCode() == -1) {
                    discountUpsellSheet.proceedToHome();
                }
                return;
            // Reached for switching_field 1.
            default:
                UpsellBottomSheetFragment upsellBottomSheetFragment = (UpsellBottomSheetFragment) this.obj;
                ActivityResult result2 = (ActivityResult) obj;
                int i2 = UpsellBottomSheetFragment.NO_FLAGS;
                Intrinsics.checkNotNullParameter(upsellBottomSheetFragment, "this$0");
                if (result2.getResultCode() == -1) {
                    upsellBottomSheetFragment.navigateAfterUpsell();
                }
                return;
        }
    }
}
