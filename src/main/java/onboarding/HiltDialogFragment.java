/*
 * Gives a dialog fragment a lazily built Hilt component, a context wrapper tied to it, and
 * one-time member injection through FragmentComponent. Attaching to a host runs
 * ensureComponentContext and then injectOnce, so the wrapper exists before injection. getContext
 * and the layout inflater hand out wrappers tied to this fragment, and the default ViewModel
 * factory is wrapped by Hilt's fragment factory. The cast in injectOnce requires the instance to
 * be a FeedbackDialogFragment.
 */
package onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import androidx.lifecycle.ViewModelProvider;


public abstract class HiltDialogFragment extends androidx.fragment.app.DialogFragment implements GeneratedComponentManager<Object> {
    /**
     * Cached wrapper, null until ensureComponentContext first runs; onAttach(Activity) compares a
     * later host with the activity it belongs to.
     */
    public ContextWrapper componentContext;
    /**
     * Volatile so the double-checked creation in generatedComponent publishes a fully built
     * manager to other threads.
     */
    public volatile FragmentComponentManager componentManager;
    public boolean injected = false;
    public final Object componentLock = new Object();

    @Override
    public Context getContext() {
        // Returns null only while there is no host and no cached wrapper; once cached, the wrapper
        // is returned even if the base context is gone.
        if (super.getContext() == null && this.componentContext == null) {
            return null;
        }
        ensureComponentContext();
        return this.componentContext;
    }

    @Override
    public final Object generatedComponent() {
        // The unlocked read skips the lock once the manager exists, and the second check under
        // componentLock stops two threads from each creating one.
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
        // The flag is set before injecting, and both onAttach overloads call this method, so
        // injection happens at most once per instance.
        this.injected = true;
        ((FragmentComponent) generatedComponent()).inject((FeedbackDialogFragment) this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.componentContext;
        boolean sameActivity = true;
        // A cached wrapper from a different activity means the fragment was reattached to a new
        // host, which makes checkArgument fail with this message.
        if (contextWrapper != null && FragmentComponentManager.findActivity(contextWrapper) != activity) {
            sameActivity = false;
        }
        Preconditions.checkArgument(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureComponentContext();
        injectOnce();
    }

    @Override
    public void onAttach(Context context) {
        // Fragment.onAttach(Context) also calls onAttach(Activity) when the host has an activity,
        // so both overloads may run; the injected flag keeps injection to one.
        super.onAttach(context);
        ensureComponentContext();
        injectOnce();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        // Wraps the superclass inflater's context so views inflated here get a context tied to
        // this fragment.
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(bundle), this));
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
