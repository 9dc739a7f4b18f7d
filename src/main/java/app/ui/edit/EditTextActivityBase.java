/*
 * Gives the edit-text activity a lazily built Hilt activity component and a Hilt view-model
 * factory. The constructor registers a context listener that later casts this component to the
 * injector and injects once.
 */
package app.ui.edit;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class EditTextActivityBase extends androidx.appcompat.app.AppCompatActivity implements GeneratedComponentManager<Object> {

    /**
     * Volatile so the unlocked null check in generatedComponent sees a fully published manager.
     */
    public volatile
    ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public EditTextActivityBase() {
        // Registered in the constructor so it is in place before the context becomes available.
        addOnContextAvailableListener(new ActivityContextListener(this));
    }

    @Override
    public final Object generatedComponent() {
        // Double check locking pattern
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
