package app.splash;

import androidx.lifecycle.ViewModelProvider;

import compat.CompatActivity;

import components.GeneratedComponent;

import dagger.hilt.android.internal.managers.a_2;

import viewmodels.ViewModelFactories;

public abstract class InjectedActivity extends CompatActivity implements GeneratedComponent {
    public final Object componentLock = new Object();
    /**
     * Volatile so the double-checked read in generatedComponent never sees a partly constructed
     * manager.
     */
    public volatile a_2 componentManager;
    public boolean injected;

    public InjectedActivity() {
        this.injected = false;
        // Registered in the constructor so injection runs as soon as the context first becomes
        // available.
        addOnContextAvailableListener(new ContextAvailableListener(this));
    }

    @Override
    public final Object generatedComponent() {
        // double-checked lazy creation of the component manager
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new a_2(this);
                }
            }
        }
        return this.componentManager.e();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory rather than replacing it.
        return ViewModelFactories.forActivity(this, super.getDefaultViewModelProviderFactory());
    }
}
