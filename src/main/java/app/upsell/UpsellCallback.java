/*
 * Single-method callback interface that receives an UpsellBottomSheetFragment.
 */
package app.upsell;

public interface UpsellCallback {
    void onTrialUpsellSelected(UpsellBottomSheetFragment fragment);
}
