/*
 * Turns audio focus changes into a lost-focus flag posted on the owning helper's state.
 * Non-positive change codes, which include AudioManager's loss codes, post true, and positive gain
 * codes post false.
 */
package app.billing;

import android.media.AudioManager;

import kotlin.jvm.internal.Intrinsics;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final AudioFocusHelper owner;

    public AudioFocusListener(AudioFocusHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void onAudioFocusChange(int i) {
        AudioFocusHelper audioFocusHelper = this.owner;
        Intrinsics.checkNotNullParameter(audioFocusHelper, "this$0");
        if (i <= 0) {
            audioFocusHelper.getLostAudioFocusState().postValue(Boolean.TRUE);
        } else {
            audioFocusHelper.getLostAudioFocusState().postValue(Boolean.FALSE);
        }
    }
}
