/*
 * Runs when a MediaPlayer has finished preparing, and kind chooses which screen it serves. Kind 0
 * comes from the VoiceViewHolder constructor: it ends the row's indeterminate progress and starts
 * playback at once. Kind 1 comes from the upsell sheet: it hands the player to that sheet's
 * VideoControlView and does not start it.
 */
package app.home;

import android.media.MediaPlayer;

import app.upsell.UpsellBottomSheetFragment;
import com.belmerix.speechify2.screens.payments.VideoControlView;
import com.belmerix.speechify2.databinding.FragmentUpsellBottomsheetBinding;
import kotlin.jvm.internal.Intrinsics;

public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    // Selects which handler runs.
    public final int kind;

    // The object the handler acts on.
    public final Object owner;

    public MediaPreparedListener(VoiceSettingsBottomSheet.VoiceViewHolder owner) {
        this.kind = 0;
        this.owner = owner;
    }

    public MediaPreparedListener(UpsellBottomSheetFragment owner) {
        this.kind = 1;
        this.owner = owner;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        // Any kind other than 0 falls to the upsell branch, and only the two constructors set
        // kind.
        switch (kind) {
            case 0: {
                VoiceSettingsBottomSheet.VoiceViewHolder holder = (VoiceSettingsBottomSheet.VoiceViewHolder) owner;
                Intrinsics.checkNotNullParameter(holder, "this$0");
                holder.binding.progressBar.setIndeterminate(false);
                player.start();
                return;
            }
            default: {
                UpsellBottomSheetFragment fragment = (UpsellBottomSheetFragment) owner;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                FragmentUpsellBottomsheetBinding binding = fragment._binding;
                // With no binding there is no control view to attach to, so the prepared player is
                // left as it is.
                if (binding == null) return;
                VideoControlView controls = binding.videoControlView;
                Intrinsics.checkNotNullExpressionValue(player, "mediaPlayer");
                controls.setupWithMedialPlayer(player);
                return;
            }
        }
    }
}
