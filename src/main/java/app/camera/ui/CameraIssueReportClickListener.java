/*
 * A single stateless shared instance handles the report button: it records a camera_issue_reported
 * analytics event with no properties and then opens the Intercom messenger.
 */
package app.camera.ui;

import android.util.Log;
import android.view.View;

import com.belmerix.speechify2.screens.scan.camera.CameraFragment;

import io.intercom.android.sdk.Intercom;

import app.di2.AmplitudeProvider;
import app.di2.AnalyticsEventLogger;


public final class CameraIssueReportClickListener implements View.OnClickListener {

    public static final CameraIssueReportClickListener INSTANCE = new CameraIssueReportClickListener();

    @Override
    public final void onClick(View view) {
        int marker = CameraFragment.CLASS_MARKER;
        java.util.Map<String, Object> properties = java.util.Collections.emptyMap();
        // logEventAndBuild returns a builder for the debug line; the empty property map and a
        // trailing space are appended to it before it is written to Logcat.
        Log.d("AnalyticsManagerLogging",
                AnalyticsEventLogger.logEventAndBuild(properties,
                        AmplitudeProvider.provideAmplitude("camera_issue_reported", "eventName", properties, "properties"),
                        "android_" + "camera_issue_reported", "track: eventName: ", "camera_issue_reported")
                        .append(", properties : ").append(properties).append(' ').toString());

        Intercom.client().displayMessenger();
    }
}
