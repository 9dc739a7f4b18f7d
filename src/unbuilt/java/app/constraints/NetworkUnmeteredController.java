/*
 * Constraint controller for work requiring an unmetered network, fed by the networkStateTracker
 * from Trackers; such work is blocked when offline or on a metered network.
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

public class NetworkUnmeteredController extends ConstraintController<NetworkState> {
    public NetworkUnmeteredController(Context context, TaskExecutor taskExecutor) {
        super((NetworkStateTracker) Trackers.getInstance(context, taskExecutor).networkStateTracker);
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        NetworkType networkType = workSpec.constraints.requiredNetworkType;
        // TEMPORARILY_UNMETERED is grouped with UNMETERED only from API 30; on older versions such
        // work is not tracked here.
        return networkType == NetworkType.UNMETERED ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        && networkType == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    public boolean isConstrained(NetworkState value) {
        return !value.isConnected || value.isMetered;
    }
}
