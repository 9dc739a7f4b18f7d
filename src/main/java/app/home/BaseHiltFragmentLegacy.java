/*
 * Base fragment that hangs a Hilt fragment component off its context and injects itself a single
 * time. Attaching wraps the host context once into componentContext, which getContext and inflated
 * views use. injectIfNeeded then casts the lazily created component to ThemeFragmentListener and
 * hands this fragment over as an AppearanceFragment. ViewModels come from Hilt's fragment factory
 * around the default one.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class BaseHiltFragmentLegacy extends Fragment implements GeneratedComponentManager<Object> {

  public ContextWrapper componentContext;

  /**
   * volatile so that the double-checked lazy creation in generatedComponent publishes a complete
   * manager.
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
    // Returns null only until a wrapper can be made; a built wrapper is returned from then on,
    // even without a host context.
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

  /**
   * Only the first call creates the wrapper; later calls from getContext or the onAttach overloads
   * keep it.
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
      // Because the flag is set first, repeated attaches inject only once; the cast limits this to
      // AppearanceFragment instances.
      injected = true;
      ((ThemeFragmentListener) generatedComponent()).onThemeFragment((AppearanceFragment) this);
    }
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

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fails when an existing wrapper resolves to an activity other than the one attaching.
    Preconditions.checkState(
        componentContext == null
            || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be"
            + " retained.");
    initializeContextWrapper();
    injectIfNeeded();
  }
}
