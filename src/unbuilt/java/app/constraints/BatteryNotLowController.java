/*
 * Constraint controller for work that requires battery not low: it listens to the
 * batteryNotLowTracker from Trackers and counts work as blocked whenever the tracked Boolean is
 * false.
 */
package app.constraints;

import android.content.Context;

import app.executor.TaskExecutor;
import app.model.WorkSpec;
import app.trackers.BatteryNotLowTracker;
import app.trackers.Trackers;

public class BatteryNotLowController extends ConstraintController<Boolean> {
    public BatteryNotLowController(Context context, TaskExecutor taskExecutor) {
        super((BatteryNotLowTracker) Trackers.getInstance(context, taskExecutor).batteryNotLowTracker);
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiresBatteryNotLow;
    }

    @Override
    public boolean isConstrained(Boolean value) {
        // Unboxing would throw on null, but updateListener only calls this with a non-null value.
        return !value;
    }
}
