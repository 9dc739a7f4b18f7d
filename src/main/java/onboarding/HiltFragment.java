/*
 * Gives a regular fragment a lazily built Hilt component, a context wrapper tied to it, and
 * one-time member injection through FirstNameEntryComponent. Attaching runs ensureComponentContext
 * before injectOnce, so the wrapper exists when injection starts. getContext and the layout
 * inflater hand out wrappers tied to this fragment, and the default ViewModel factory is wrapped
 * by Hilt's fragment factory. The cast in injectOnce requires the instance to be a
 * FirstNameEntryFragment.
 */
package onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import com.belmerix.speechify2.screens.onboarding.FirstNameEntryFragment;

import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import androidx.lifecycle.ViewModelProvider;


public abstract class HiltFragment extends Fragment implements GeneratedComponentManager<Object> {
    /**
     * Cached wrapper, null until ensureComponentContext first runs; onAttach(Activity) checks that
     * a later host is the same activity.
     */
    public ContextWrapper componentContext;
    /**
     * Volatile so the double-checked creation in generatedComponent publishes a fully built
     * manager across threads.
     */
    public volatile FragmentComponentManager componentManager;
    public boolean injected = false;
    public final Object componentLock = new Object();

    public HiltFragment() {
    }

    /**
     * Passes a layout resource id to Fragment, which inflates it as the content view.
     */
    public HiltFragment(int i) {
        super(i);
    }

    @Override
    public Context getContext() {
        // Gives null only before any host is attached and before a wrapper is cached; after that
        // the cached wrapper is returned.
        if (super.getContext() == null && this.componentContext == null) {
            return null;
        }
        ensureComponentContext();
        return this.componentContext;
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the second check under componentLock keeps two threads from both
        // creating a manager.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    public final void ensureComponentContext() {
        if (this.componentContext == null) {
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
        }
    }

    public void injectOnce() {
        if (this.injected) {
            return;
        }
        // Marked before injecting; since both onAttach overloads reach here, later calls return
        // early.
        this.injected = true;
        ((FirstNameEntryComponent) generatedComponent()).inject((FirstNameEntryFragment) this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.componentContext;
        boolean sameActivity = true;
        // A cached wrapper from another activity signals reattachment to a new host, and
        // checkArgument then fails with this message.
        if (contextWrapper != null && FragmentComponentManager.findActivity(contextWrapper) != activity) {
            sameActivity = false;
        }
        Preconditions.checkArgument(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureComponentContext();
        injectOnce();
    }

    @Override
    public void onAttach(Context context) {
        // The superclass call can itself run onAttach(Activity) when an activity hosts the
        // fragment; injectOnce below then returns early.
        super.onAttach(context);
        ensureComponentContext();
        injectOnce();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(bundle), this));
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Passes the superclass factory into Hilt's fragment factory, which wraps it.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
