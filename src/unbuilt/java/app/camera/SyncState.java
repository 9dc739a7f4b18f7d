/*
 * Pairs a lock object with an int value set at construction.
 */
package app.camera;

public class SyncState {
    public final Object mLock = new Object();
    public int mSharedValue;

    public SyncState(r.a_2 cameraCharacteristicsCompat, int sharedValue) {
        this.mSharedValue = sharedValue;
    }
}
