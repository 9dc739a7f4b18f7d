/*
 * Base bottom-sheet dialog fragment that gives a ListenBottomSheet its Hilt fragment component and
 * injects it once. Attach wraps the host context once into componentContext, which getContext and
 * inflated views use. injectIfNeeded creates the component lazily, casts it to
 * ListenBottomSheetInjector and calls injectListenBottomSheet with this sheet. ViewModels come
 * from Hilt's fragment factory wrapped around the default one.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.belmerix.speechify2.screens.home.ListenBottomSheet;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class ListenBottomSheetBase extends BottomSheetDialogFragment implements GeneratedComponentManager<Object> {

  public ContextWrapper componentContext;

  /**
   * volatile so that the unlocked null check in generatedComponent reads a manager that is fully
   * built.
   */
  public volatile FragmentComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    // Creates the component manager once, on first use.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager.generatedComponent();
  }

  @Override
  public Context getContext() {
    // Null before attach; once a wrapper exists it is returned even after the host context has
    // gone.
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
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  /**
   * Creates the wrapper on the first call only, so the two onAttach overloads and getContext all
   * share it.
   */
  public final void initializeContextWrapper() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(
          super.getContext(),
          this);
    }
  }

  public void injectIfNeeded() {
    if (!injected) {
      // The flag is set before injecting, so a second attach is a no-op; the cast allows only a
      // ListenBottomSheet instance.
      injected = true;
      ((ListenBottomSheetInjector) generatedComponent()).injectListenBottomSheet((ListenBottomSheet) this);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws if an earlier wrapper belongs to an activity other than the one attaching now.
    Preconditions.checkState(
        componentContext == null
            || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be"
            + " retained.");
    initializeContextWrapper();
    injectIfNeeded();
  }
}
