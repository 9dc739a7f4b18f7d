/*
 * Contract for wiring up the search field of a given VoiceSettingsBottomSheet.
 */
package app.home;

public interface SearchFieldCallback {
    void bindSearchField(VoiceSettingsBottomSheet bottomSheet);
}
