/*
 * Gives the edit-text fragment a Hilt fragment component, a Hilt-wrapped context and layout
 * inflater, and a one-time injection. Both onAttach overloads wrap the context and then inject,
 * and the injected flag makes whichever runs second do nothing. The wrapper is built once from the
 * host context and reused for the rest of the fragment's life.
 */
package app.ui.edit;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.belmerix.speechify2.screens.edit.EditTextFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.Preconditions;

import dagger.hilt.internal.GeneratedComponentManager;

public abstract class EditTextFragmentBase extends Fragment implements GeneratedComponentManager<Object> {

  public ContextWrapper contextWrapper;

  public volatile FragmentComponentManager componentManager;
  public final Object componentLock = new Object();
  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    // Double check locking pattern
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
    // Before attachment both are null and null is returned, as Fragment's own getContext does when
    // detached.
    if (super.getContext() == null && contextWrapper == null) {
      return null;
    }
    initContext();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final void initContext() {
    if (contextWrapper == null) {
      Context context = super.getContext();
      // Built only once; a later attach reuses this wrapper rather than wrapping the new context.
      contextWrapper = FragmentComponentManager.createContextWrapper(context, this);
    }
  }

  public void injectOnce() {
    if (!injected) {
      // The flag is set first so the second onAttach call, or any re-entry, skips injection.
      injected = true;
      ((EditTextFragmentInjector) generatedComponent())
              .injectFragment((EditTextFragment) this);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initContext();
    injectOnce();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // An inflater built from the wrapped context lets views inflated by this fragment resolve
    // Hilt's fragment context.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  @SuppressWarnings("deprecation")
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    final ContextWrapper wrapper = contextWrapper;
    // Because the wrapper is kept, a re-attach to a different activity would leave it pointing at
    // the old one, so the check fails instead.
    Preconditions.checkState(wrapper == null
                || FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be"
            + " retained.");
    initContext();
    injectOnce();
  }
}
