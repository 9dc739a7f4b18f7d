package app.upsell;

import app.home.BaseHiltBottomSheet;

/**
 * The trial upsell sheet's base: app.home.BaseHiltBottomSheet (component manager, context wrapper,
 * view-model factory, attach checks) with its own injection, which casts this to
 * UpsellBottomSheetFragment, so only that subclass may extend it.
 */
public abstract class BaseBottomSheetFragment extends BaseHiltBottomSheet {

  @Override
  public void injectIfNeeded() {
    if (!injected) {
      // Set first, so injection runs once even when both onAttach overloads fire.
      injected = true;
      ((UpsellCallback) generatedComponent()).onTrialUpsellSelected((UpsellBottomSheetFragment) this);
    }
  }
}
