/*
 * Abstract type joining the application-level Hilt contracts: MainApplication injection through
 * ApplicationInjector, plus the entry points for building activity-retained and service
 * components.
 */
package app.di2;

import dagger.hilt.internal.GeneratedComponent;

import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;

public abstract class AppInjectorBase
        implements ApplicationInjector,
                HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
                ServiceComponentManager.ServiceComponentBuilderEntryPoint, GeneratedComponent {
}
