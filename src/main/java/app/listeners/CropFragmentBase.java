/*
 * Hilt plumbing for the crop fragment. On attach it wraps the host context in a fragment-scoped
 * wrapper, then injects CropFragment once through a fragment component obtained lazily from a
 * FragmentComponentManager. The same wrapper backs getContext and the layout inflater, so views
 * inflated here resolve through the fragment's component, and Hilt's fragment factory replaces the
 * default view-model factory. Subclasses must be CropFragment, since injectIfNeeded casts this.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.belmerix.speechify2.screens.scan.crop.CropFragment;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.android.internal.managers.FragmentComponentManager;


public abstract class CropFragmentBase extends Fragment
    implements GeneratedComponentManager<Object> {
  /**
   * Built on the first attach and kept afterwards; getContext and the re-attach check in
   * onAttach(Activity) both read it.
   */
  public ContextWrapper contextWrapper;
  /**
   * Volatile so the double-checked creation in generatedComponent publishes a fully built manager
   * to other threads.
   */
  public volatile FragmentComponentManager componentManager;
  public final Object lock = new Object();
  /**
   * Guards against a repeat injection, such as both onAttach overloads running for one attach.
   */
  public boolean injected = false;

  public CropFragmentBase() {
  }

  public CropFragmentBase(final int contentLayoutId) {
    super(contentLayoutId);
  }

  @Override
  public final Object generatedComponent() {
    // Double-checked locking: the outer check skips the lock once the manager exists, and the
    // inner check stops two threads from each creating one.
    if (componentManager == null) {
      synchronized (lock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager.generatedComponent();
  }

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);
    initContextWrapper();
    injectIfNeeded();
  }

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = contextWrapper;
    // A null wrapper means this is the first attach and passes; a wrapper whose activity differs
    // from the new host fails with IllegalStateException rather than keeping a graph from the old
    // activity.
    Preconditions.checkState(wrapper == null
        || FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initContextWrapper();
    injectIfNeeded();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(
     final Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Wrapping the inflater's context makes views inflated from this fragment's layout see the
    // fragment component rather than only the activity's.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public Context getContext() {
    // Returns null only while detached and never wrapped; once a wrapper exists it is returned
    // even if the host context is gone.
    if (super.getContext() == null && contextWrapper == null) {
      return null;
    }
    initContextWrapper();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's factory wraps the default one, so Hilt view models come from the component and all
    // others fall back to the wrapped factory.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  /**
   * Reads super.getContext() because the getContext override calls this method and would recurse.
   */
  public final void initContextWrapper() {
    if (contextWrapper == null) {
      Context context = super.getContext();
      contextWrapper = FragmentComponentManager.createContextWrapper(context, this);
    }
  }

  public void injectIfNeeded() {
    if (!injected) {
      // The flag is set before inject, so an exception from inject still leaves it true and later
      // attaches do not retry.
      injected = true;
      ((CropFragmentInjector) generatedComponent()).inject((CropFragment) this);
    }
  }
}
