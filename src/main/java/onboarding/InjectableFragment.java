/*
 * Gives a fragment dependency-injection plumbing that is built lazily. generatedComponent builds
 * one FragmentComponentManager on first use. initializeComponentContext wraps the host context
 * through that manager, and both attach callbacks then call inject. inject casts the component to
 * WhatDoYouReadForInjector and the fragment to WhatDoYouReadForFragment before injecting.
 * getContext, the layout inflater and the default view-model factory all go through
 * component-aware wrappers, so views and view models made by the fragment see the same component.
 */
package onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.Preconditions;

import com.belmerix.speechify2.screens.onboarding.WhatDoYouReadForFragment;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class InjectableFragment extends Fragment implements GeneratedComponentManager<Object> {

    /**
     * Stays null until initializeComponentContext runs with a base context, then is reused for the
     * life of the fragment.
     */
    public ContextWrapper componentContext;
    /**
     * Volatile so the double-checked locking in generatedComponent publishes a fully built manager
     * to other threads.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    /**
     * Set by inject before injecting, so a second attach callback does not inject fields twice.
     */
    public boolean injected = false;

    public InjectableFragment() {
    }

    public InjectableFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public final Object generatedComponent() {
        // The unlocked check skips the lock once the manager exists; the second check inside the
        // lock stops two racing threads from each building a manager.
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
        // Before attach, the base context and the wrapper are both null, so this returns null as a
        // plain fragment would; after that it makes sure the wrapper exists and returns it.
        if (super.getContext() == null && componentContext == null) {
            return null;
        }
        initializeComponentContext();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the platform's default factory so view models requested by this fragment can be
        // created by the injection framework.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void initializeComponentContext() {
        // Creates the wrapper once; later calls keep the first wrapper, even if the base context
        // changes.
        if (componentContext == null) {
            componentContext =
                    FragmentComponentManager.createContextWrapper(super.getContext(), this);
        }
    }

    /**
     * Injects the dependencies of this fragment, at most once.
     */
    public void inject() {
        // The flag is set before the injection call, so the injection method runs at most once per
        // instance.
        if (!injected) {
            injected = true;
            ((WhatDoYouReadForInjector) generatedComponent()).injectWhatDoYouReadForFragment((WhatDoYouReadForFragment) this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initializeComponentContext();
        // The wrapper must exist before inject runs, because generatedComponent builds its manager
        // from this fragment.
        inject();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The first attach passes because componentContext is still null; a later attach passes
        // only if the existing wrapper resolves to the same activity, otherwise an
        // IllegalStateException is thrown.
        Preconditions.checkState(componentContext == null
                || FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        initializeComponentContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater =
                super.onGetLayoutInflater(savedInstanceState);
        // Wrapping the inflater's context means views inflated by this fragment get the
        // component-aware context instead of the bare activity.
        return LayoutInflater.from(
                FragmentComponentManager.createContextWrapper(inflater, this));
    }

}
