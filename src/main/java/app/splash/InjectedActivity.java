/*
 * Base activity that wires Hilt into an AppCompatActivity. The constructor registers a listener
 * that injects the activity once a context exists. The component manager is created lazily on the
 * first generatedComponent call, and the default ViewModel factory is wrapped by Hilt's activity
 * factory.
 */
package app.splash;

import androidx.lifecycle.ViewModelProvider;

import androidx.appcompat.app.AppCompatActivity;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class InjectedActivity extends AppCompatActivity implements GeneratedComponentManager<Object> {
    /**
     * Monitor that guards only the first creation of componentManager.
     */
    public final Object componentLock = new Object();
    /**
     * Volatile so that the unlocked first check in generatedComponent sees a fully built manager.
     */
    public volatile ActivityComponentManager componentManager;
    /**
     * Set to true by ContextAvailableListener and never cleared.
     */
    public boolean injected;

    public InjectedActivity() {
        this.injected = false;
        addOnContextAvailableListener(new ContextAvailableListener(this));
    }

    @Override
    public final Object generatedComponent() {
        // double-checked lazy creation of the component manager
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                // Checked again under the lock, because another thread may have created the
                // manager between the first check and taking the lock.
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // AppCompatActivity's own factory is handed to Hilt's factory as the delegate it wraps.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
