/*
 * Single-method callback contract that receives a TrialFirstActionFragment instance from whoever
 * calls it.
 */
package app.home;

public interface SourcePickerListener {
    void onTrialFirstActionFragment(TrialFirstActionFragment trialFirstActionFragment);
}
