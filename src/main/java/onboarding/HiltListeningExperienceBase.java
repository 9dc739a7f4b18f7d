/*
 * Base fragment whose members are injected as a ListeningExperienceFragment from a lazily built
 * Hilt fragment component. When the fragment attaches, the host context is wrapped once by
 * FragmentComponentManager and inject() runs. getContext and the layout inflater hand out wrapped
 * contexts in place of the host's. The per-instance fields contextWrapper, componentManager and
 * injected make wrapping, component creation and injection each happen at most once.
 */
package onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.belmerix.speechify2.screens.onboarding.ListeningExperienceFragment;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;

public abstract class HiltListeningExperienceBase extends Fragment implements GeneratedComponentManager<Object> {

    public ContextWrapper contextWrapper;

    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public HiltListeningExperienceBase() {
        super();
    }

    public HiltListeningExperienceBase(int contentLayoutId) {
        super(contentLayoutId);
    }

    public final void initContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrappedContext = contextWrapper;
        // Passes on the first attach, when there is no wrapper yet, or when the existing wrapper
        // resolves to this same activity; a later attach to another activity fails with the given
        // message.
        Preconditions.checkState(wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

        initContextWrapper();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both attach overloads may run for one attach; the null check in initContextWrapper and
        // the injected flag make the second run do nothing.
        initContextWrapper();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // A new wrapper is built around the inflater on each call, so inflated views see a context
        // tied to this fragment.
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public Context getContext() {
        // Null only while neither a host context nor a wrapper exists; once a wrapper exists it is
        // returned even after the host context becomes null.
        if (super.getContext() == null && contextWrapper == null) {
            return null;
        }
        initContextWrapper();
        return contextWrapper;
    }

    // Injects the fragment's members only once
    public void inject() {
        // The flag is set before the component call, so a failing injection is not retried; the
        // casts require a ListeningExperienceInjector component and a ListeningExperienceFragment.
        if (!injected) {
            injected = true;
            ((ListeningExperienceInjector) generatedComponent()).inject((ListeningExperienceFragment) this);
        }
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking on a volatile field, so concurrent first calls still create only
        // one manager.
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
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory factory = super.getDefaultViewModelProviderFactory();
        // Hilt's fragment factory wraps the platform default.
        return DefaultViewModelFactories.getFragmentFactory(this, factory);
    }
}
