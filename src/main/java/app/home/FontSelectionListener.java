/*
 * Single-method callback contract that receives a SpeedSettingsDialog instance from whoever calls
 * it.
 */
package app.home;

public interface FontSelectionListener {
    void onSpeedSettingsDialog(SpeedSettingsDialog speedSettingsDialog);
}
