package app.upsell;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;


/**
 * Bottom sheet base injected on attach. injectIfNeeded casts this to UpsellBottomSheetFragment, so only
 * that subclass may extend it (the trial upsell sheet; a copy of app.home.BaseHiltBottomSheet).
 */
public abstract class BaseBottomSheetFragment extends BottomSheetDialogFragment implements GeneratedComponentManager<Object> {

  public ContextWrapper componentContext;

  /**
   * Volatile so the unlocked read in generatedComponent sees a manager fully built by another
   * thread.
   */
  public volatile FragmentComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    // Creates the component manager once, on first use.
    if (componentManager == null) {
      synchronized (componentLock) {
        // Checked again under the lock, in case another thread created the manager while this one
        // waited.
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager.generatedComponent();
  }

  @Override
  public Context getContext() {
    // Null only until the first attach; afterwards the wrapper is returned even after detach.
    if (super.getContext() == null && componentContext == null) {
      return null;
    }
    initializeContextWrapper();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeContextWrapper();
    injectIfNeeded();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated through this inflater get a context wrapped with this fragment.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  public final void initializeContextWrapper() {
    if (componentContext == null) {
      // super.getContext() avoids recursing through this class's getContext override.
      componentContext = FragmentComponentManager.createContextWrapper(
          super.getContext(),
          this);
    }
  }

  public void injectIfNeeded() {
    if (!injected) {
      // Set first, so injection runs once even when both onAttach overloads fire.
      injected = true;
      ((UpsellCallback) generatedComponent()).onTrialUpsellSelected((UpsellBottomSheetFragment) this);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // An existing wrapper must point at the activity now attaching; any other activity fails this
    // check.
    Preconditions.checkState(
        componentContext == null
            || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be"
            + " retained.");
    initializeContextWrapper();
    injectIfNeeded();
  }
}
