/*
 * Contract that HiltApplicationBase.onCreate uses to inject MainApplication's members.
 */
package app.di2;

import com.belmerix.speechify2.MainApplication;

public interface ApplicationInjector {
    void inject(MainApplication application);
}
