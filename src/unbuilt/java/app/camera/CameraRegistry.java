/*
 * Builds a map from each allowed camera id to a CameraInfoHolder. Every holder shares one profile
 * checker backed by CamcorderProfile.hasProfile and one camera manager, which is either the given
 * provider or a new one bound to the main thread handler.
 */
package app.camera;

import android.content.Context;
import android.media.CamcorderProfile;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraUnavailableException;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import util.AppUtils;

public final class CameraRegistry implements androidx.camera.core.impl.k_2 {

    /**
     * Filled once in the constructor with one entry per id in the allowed set; an empty set leaves
     * it empty.
     */
    public final Map<String, CameraInfoHolder> profilesById;


    public final ProfileChecker profileChecker;

    public CameraRegistry(@NonNull Context context, Object provider, @NonNull Set<String> allowedCameraIds)
            throws CameraUnavailableException {
        ProfileChecker checker = CamcorderProfile::hasProfile;
        profilesById = new HashMap<>();
        this.profileChecker = checker;
        // A provider of the manager type is reused as is; any other object, including null, makes
        // a new manager.
        androidx.camera.camera2.internal.compat.i_2 cameraManager =
                provider instanceof androidx.camera.camera2.internal.compat.i_2 ?
                        (androidx.camera.camera2.internal.compat.i_2) provider : androidx.camera.camera2.internal.compat.i_2.a(context, AppUtils.mainThreadHandler());
        Objects.requireNonNull(context);


        // The ids come from a Set, so each id gets exactly one holder and no entry is overwritten.
        for( String id : allowedCameraIds){
            profilesById.put(id, new CameraInfoHolder(context, id, cameraManager, profileChecker));
        }
    }

}
