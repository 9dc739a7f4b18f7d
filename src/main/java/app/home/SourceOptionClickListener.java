/*
 * Handles clicks on the choices of a trial first-action sheet, with the type code fixed at
 * construction deciding the branch. Type 0 logs a skip analytics event and closes the sheet. Types
 * 1, 2 and 3 pick the scan, web and PDF record types, and every other code picks the text type.
 * Each of these choices goes through the fragment's onOptionSelected.
 */
package app.home;

import android.util.Log;
import android.view.View;

import com.belmerix.speechify2.models.Record;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONObject;

import app.analytics.AnalyticsManager;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SourceOptionClickListener implements View.OnClickListener {
    /**
     * Branch selector; any value above 3, or any negative value, falls to the text-type branch.
     */
    public final int type;
    public final TrialFirstActionFragment fragment;

    public SourceOptionClickListener(TrialFirstActionFragment trialFirstActionFragment, int type) {
        this.type = type;
        this.fragment = trialFirstActionFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                BottomSheetDialogFragment bottomSheetDialogFragment = this.fragment;
                int flag = TrialFirstActionFragment.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(bottomSheetDialogFragment, "this$0");
                java.util.Map<String, Object> properties = MapsKt.emptyMap();
                // Sends "android_trial_first_action_skipped" with an empty JSON object and logs
                // the same name and map before the sheet is dismissed.
                AnalyticsManager.getInstance().logEvent(Intrinsics.stringPlus("android_", "trial_first_action_skipped"), new JSONObject(properties));
                Log.d("AnalyticsManagerLogging", "track: eventName: trial_first_action_skipped, properties : " + properties + " ");
                bottomSheetDialogFragment.dismiss();
                return;
            case 1:
                TrialFirstActionFragment trialFirstActionFragment = this.fragment;
                int flag2 = TrialFirstActionFragment.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(trialFirstActionFragment, "this$0");
                // This listener only maps its type to a Record.Type; what follows the choice is
                // decided by the fragment's onOptionSelected.
                trialFirstActionFragment.onOptionSelected(Record.Type.SCAN);
                return;
            case 2:
                TrialFirstActionFragment trialFirstActionFragment2 = this.fragment;
                int flag3 = TrialFirstActionFragment.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(trialFirstActionFragment2, "this$0");
                trialFirstActionFragment2.onOptionSelected(Record.Type.WEB);
                return;
            case 3:
                TrialFirstActionFragment trialFirstActionFragment3 = this.fragment;
                int flag4 = TrialFirstActionFragment.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(trialFirstActionFragment3, "this$0");
                trialFirstActionFragment3.onOptionSelected(Record.Type.PDF);
                return;
            default:
                TrialFirstActionFragment trialFirstActionFragment4 = this.fragment;
                int flag5 = TrialFirstActionFragment.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(trialFirstActionFragment4, "this$0");
                trialFirstActionFragment4.onOptionSelected(Record.Type.TXT);
                return;
        }
    }
}
