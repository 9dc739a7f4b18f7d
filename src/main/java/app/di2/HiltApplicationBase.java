/*
 * Application base that owns the app-wide Hilt component and injects MainApplication from it. The
 * ApplicationComponentManager builds one AppComponent through the supplier on first request and
 * returns it afterwards; generatedComponent exposes it; onCreate injects before running the
 * platform's onCreate.
 */
package app.di2;

import android.app.Application;

import com.belmerix.speechify2.MainApplication;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

public abstract class HiltApplicationBase extends Application implements GeneratedComponentManager<Object> {
    /**
     * The supplier is only called by the manager, so AppComponent is not built until something
     * first asks for the component.
     */
    public final ApplicationComponentManager componentManager =
        new ApplicationComponentManager(new ComponentSupplier() {
            @Override
            public Object get() {
                // Passes this application to AppComponent, making it available to the graph as its
                // root.
                return new AppComponent(HiltApplicationBase.this);
            }
        });

    @Override
    public final Object generatedComponent() {
        // Repeated calls return the same component held by the manager.
        return componentManager.generatedComponent();
    }

    @Override
    public void onCreate() {
        ((ApplicationInjector) componentManager.generatedComponent()).inject(
            (MainApplication) this);
        // Injection runs first, so fields are already set by the time a subclass override
        // continues after super.onCreate; the cast requires the runtime class to be
        // MainApplication.
        super.onCreate();
    }
}
