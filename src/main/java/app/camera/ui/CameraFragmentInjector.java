/*
 * Lets HiltCameraFragment's generated component inject a CameraFragment.
 */
package app.camera.ui;

import com.belmerix.speechify2.screens.scan.camera.CameraFragment;

public interface CameraFragmentInjector {
    void injectFragment(final CameraFragment fragment);
}
