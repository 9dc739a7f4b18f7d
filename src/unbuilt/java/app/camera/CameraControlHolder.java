package app.camera;

import java.util.concurrent.Executor;

import app.camera.m_2;

/**
 * Holds a camera control together with its shared state.
 */
public class CameraControlHolder {
    public final m_2 control;
    public final SyncState state;
    public boolean closed = false;

    public CameraControlHolder(m_2 control,
                        r.a_2 characteristics, Executor executor) {
        this.control = control;
        // Shared state always starts at 0, and closed starts false.
        this.state = new SyncState(characteristics, 0);
    }
}
