package app.ui.edit;

import androidx.lifecycle.ViewModelProvider;

import rj.b_2;

import dagger.hilt.android.internal.managers.a_2;

public abstract class EditTextActivityBase extends f.c_2 implements b_2 {

    public volatile
    a_2 componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public EditTextActivityBase() {
        // Registered in the constructor so that injection is tied to the first context-available
        // callback.
        addOnContextAvailableListener(new ActivityContextListener(this));
    }

    @Override
    public final Object e() {
        // Double check locking pattern
        if (componentManager == null) {
            // The volatile field plus a second null check under the lock create exactly one
            // manager and publish it fully to other threads.
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new a_2(this);
                }
            }
        }
        return componentManager.e();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return pj.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }
}
