/*
 * Base activity that builds a Hilt activity component on first request and has its members
 * injected through ActivityContextListener, which the constructor registers. The listener reads
 * and sets the injected flag declared here. ViewModels created through the default factory go
 * through Hilt's activity factory.
 */
package onboarding;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class HiltActivityBase extends androidx.appcompat.app.AppCompatActivity implements GeneratedComponentManager<Object> {

    public volatile ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    /**
     * Written only by ActivityContextListener, which sets it before injecting so that injection
     * runs at most once.
     */
    public boolean injected = false;

    public HiltActivityBase() {
        super();
        // Injection happens once the context becomes available
        addOnContextAvailableListener(new ActivityContextListener(this));
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the inner
        // null check stops two threads from each creating a manager.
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
        ViewModelProvider.Factory factory = super.getDefaultViewModelProviderFactory();
        // Hilt's activity factory is built around the platform default and used in its place.
        return DefaultViewModelFactories.getActivityFactory(this, factory);
    }
}
