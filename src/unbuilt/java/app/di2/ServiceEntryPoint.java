/*
 * Pairs ServiceObserver with the component marker in one abstract type.
 */
package app.di2;

import app.notifications.observe.ServiceObserver;

import components.ComponentMarker;

public abstract class ServiceEntryPoint
        implements ServiceObserver, ComponentMarker {}
