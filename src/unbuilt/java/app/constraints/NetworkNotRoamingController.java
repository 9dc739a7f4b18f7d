/*
 * Decides whether work needing a non-roaming network must wait, based on network state from the
 * tracker passed to the superclass; only specs requiring NOT_ROAMING are checked, and a state
 * counts as constrained when disconnected or roaming.
 */
package app.constraints;

import android.content.Context;
import android.os.Build;

import future.bridge.Logger;

import app.workconstraints.NetworkState;

import app.trackers.NetworkStateTracker;
import app.trackers.Trackers;

import app.model.WorkSpec;

import androidx.work.NetworkType;

import app.executor.TaskExecutor;

public class NetworkNotRoamingController extends ConstraintController<NetworkState> {

    public static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(Context context, TaskExecutor taskExecutor) {
        super((NetworkStateTracker) Trackers.getInstance(context, taskExecutor).networkStateTracker);
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiredNetworkType == NetworkType.NOT_ROAMING;
    }

    @Override
    public boolean isConstrained(NetworkState value) {
        // Below API 24 roaming is ignored, so a connected roaming network still lets the work run.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Logger.get().debug(TAG, "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            return !value.isConnected;
        }
        else {
            // A connected network that is roaming still counts as constrained.
            return !value.isConnected || value.isRoaming;
        }
    }
}
