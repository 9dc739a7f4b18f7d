package app.di2;

import components.ComponentMarker;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;
import dagger.hilt.android.internal.managers.ServiceComponentManager;

/**
 * Application-level entry point. It lets Hilt inject MainApplication and build retained and
 * service components.
 */
public abstract class AppInjectorBase
        implements ApplicationInjector,
                ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint,
                ServiceComponentManager.ServiceComponentBuilderEntryPoint, ComponentMarker {
}
