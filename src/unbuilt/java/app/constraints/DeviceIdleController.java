/*
 * Constraint controller for work that requires an idle device, fed by the deviceIdleTracker from
 * Trackers; such work is blocked whenever the tracked Boolean is false.
 */
package app.constraints;

import android.content.Context;

import app.executor.TaskExecutor;
import app.model.WorkSpec;
import app.trackers.DeviceIdleTracker;
import app.trackers.Trackers;

public class DeviceIdleController extends ConstraintController<Boolean> {

    public DeviceIdleController(Context context, TaskExecutor taskExecutor) {
        super((DeviceIdleTracker) Trackers.getInstance(context, taskExecutor).deviceIdleTracker);
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiresDeviceIdle;
    }

    @Override
    public boolean isConstrained(Boolean value) {
        return !value;
    }
}
