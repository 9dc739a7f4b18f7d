/*
 * Dialog button listener shared by two screens, with kind fixed by the constructor used: 0 for the
 * splash activity, 1 for the link preview fragment. On the splash screen a click resumes startup,
 * dismisses the dialog and clears the activity's dialogShown flag. On the fragment a click logs a
 * dismissal analytics event and finishes the activity that hosts the fragment.
 */
package app.splash;

import com.amplitude.api.Amplitude;

import android.content.DialogInterface;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.belmerix.speechify2.screens.splash.SplashScreenActivity;
import com.belmerix.speechify2.screens.zenveZo.LinkPreviewFragment;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class ButtonClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public ButtonClickHandler(SplashScreenActivity activity) {
        this.kind = 0;
        this.target = activity;
    }

    public ButtonClickHandler(LinkPreviewFragment fragment) {
        this.kind = 1;
        this.target = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                SplashScreenActivity splashScreenActivity = (SplashScreenActivity) target;
                splashScreenActivity.continueStartup();
                dialogInterface.dismiss();
                // Once the flag is false, SplashDonePredicate again reports that the system splash
                // should stay on screen.
                splashScreenActivity.dialogShown = false;
                return;
            default:
                LinkPreviewFragment linkPreviewFragment = (LinkPreviewFragment) target;
                // No properties are attached: the empty map becomes an empty JSON object for
                // Amplitude and prints as {} in the debug log.
                Map<String, Object> analyticsEvent = Collections.emptyMap();
                // Amplitude receives the prefixed name android_web_import_dismissed, while the log
                // line below shows the bare name.
                Amplitude.getInstance().logEvent(Intrinsics.stringPlus("android_", "web_import_dismissed"),
                        new JSONObject(analyticsEvent));
                Log.d("AnalyticsManagerLogging",
                        "track: eventName: web_import_dismissed, properties : " + analyticsEvent + " ");
                FragmentActivity requireActivity = linkPreviewFragment.requireActivity();
                // Finishing the activity closes the whole hosting screen, not just the fragment.
                requireActivity.finish();
        }
    }
}
