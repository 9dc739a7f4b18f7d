/*
 * Constraint controller for work whose required network type is exactly CONNECTED, fed by the
 * networkStateTracker from Trackers.
 */
package app.constraints;

import android.content.Context;
import android.os.Build;

import app.workconstraints.NetworkState;

import app.trackers.NetworkStateTracker;
import app.trackers.Trackers;

import app.model.WorkSpec;

import androidx.work.NetworkType;

import app.executor.TaskExecutor;

public class NetworkConnectedController extends ConstraintController<NetworkState> {
    public NetworkConnectedController(Context context, TaskExecutor taskExecutor) {
        super((NetworkStateTracker) Trackers.getInstance(context, taskExecutor).networkStateTracker);
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiredNetworkType == NetworkType.CONNECTED;
    }

    @Override
    public boolean isConstrained(NetworkState value) {
        // From API 26 the network must be both connected and validated; earlier only connection is
        // checked, so a connected but unvalidated network blocks work only on API 26 and later.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return !(value.isConnected && value.isValidated);
        } else {
            return !value.isConnected;
        }
    }
}
