package app.auth.ui;

import com.belmerix.speechify2.screens.auth.ForgotPasswordActivity;

/**
 * Implemented by the app's component to inject the forgot-password screen (ForgotPasswordBaseActivity
 * casts the component to it once the activity's context is available).
 */
public interface AuthInjector {
    void injectForgotPasswordActivity(ForgotPasswordActivity activity);
}
