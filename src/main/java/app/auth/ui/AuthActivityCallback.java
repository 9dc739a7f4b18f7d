/*
 * Declares a single hook that receives an AuthActivity to configure it.
 */
package app.auth.ui;

import com.belmerix.speechify2.screens.auth.AuthActivity;

public interface AuthActivityCallback {
	void configure(AuthActivity activity);
}
