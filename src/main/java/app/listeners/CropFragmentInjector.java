/*
 * Lets CropFragmentBase inject CropFragment through whichever component implements it.
 */
package app.listeners;

import com.belmerix.speechify2.screens.scan.crop.CropFragment;

public interface CropFragmentInjector {
    void inject(CropFragment fragment);
}
