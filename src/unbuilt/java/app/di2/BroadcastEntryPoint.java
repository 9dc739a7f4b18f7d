package app.di2;

import components.ComponentMarker;

import viewmodels.ViewModelFactorySource;

/**
 * Entry point exposing the view model factories source to the Hilt managers.
 */
public abstract class BroadcastEntryPoint
        implements ViewModelFactorySource.FactoriesEntryPoint, ComponentMarker {
}
