package app.home;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.common.tts.models.Voice;
import com.belmerix.speechify2.screens.payments.VideoControlView;

import app.billing.AppCoroutines;
import coroutine.JobFactory;
import java.io.File;
import java.io.FileInputStream;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import runtime.Intrinsics;
import state.VolumeState;
import support.RuntimeUtils;

/**
 * Click handler for two screens. kind 0 plays a voice preview in the voice settings list, kind 1
 * toggles video volume. Each constructor fixes the types of owner, target and extra.
 */
public final class PlayerClickListener implements View.OnClickListener {
    // Selects which handler runs.
    public final int kind;

    // The object the handler acts on.
    public final Object owner;

    // Further value the handler uses.
    public final Object target;

    // Further value the handler uses.
    public final Object extra;

    public PlayerClickListener(VoiceSettingsBottomSheet.SettingsAdapter owner, Voice target, VoiceSettingsBottomSheet.SettingsAdapter.ItemViewHolder extra) {
        this.kind = 0;
        this.owner = owner;
        this.target = target;
        this.extra = extra;
    }

    public PlayerClickListener(VolumeState owner, MediaPlayer target, VideoControlView extra) {
        this.kind = 1;
        this.owner = owner;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        // Checked exceptions from temp file creation and from opening the file or asset pass
        // through unchanged via rethrow.
        try {
            int i = 1;
            switch (kind) {
                case 0: {
                    VoiceSettingsBottomSheet.SettingsAdapter adapter = (VoiceSettingsBottomSheet.SettingsAdapter) owner;
                    Voice voice = (Voice) target;
                    VoiceSettingsBottomSheet.SettingsAdapter.ItemViewHolder holder = (VoiceSettingsBottomSheet.SettingsAdapter.ItemViewHolder) extra;
                    Intrinsics.checkNotNullParameter(adapter, "this$0");
                    Intrinsics.checkNotNullParameter(voice, "$item");
                    Intrinsics.checkNotNullParameter(holder, "$holder");
                    MediaPlayer previousPlayer = adapter.mediaPlayer;
                    // The previous preview player is released before the field is replaced, so its
                    // resources are freed.
                    if (previousPlayer != null) {
                        previousPlayer.release();
                    }
                    adapter.mediaPlayer = new MediaPlayer();
                    adapter.voiceListener.onVoiceSelected(voice, false);
                    adapter.voiceListener.onSelectionUpdated();
                    // Read before selectedVoice changes so the old row can be refreshed; -1 means
                    // the voice is not in the list.
                    int previousPosition = adapter.positionOf(adapter.selectedVoice);
                    adapter.selectedVoice = voice;
                    if (voice instanceof Voice.LocalVoice) {
                        if (adapter.textToSpeech != null) {
                            View selectionProgress = (ProgressBar) holder.binding.progressBarSelection;
                            Intrinsics.checkNotNullExpressionValue(selectionProgress, "binding.progressBarSelection");
                            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the hidden check mark
                            // keeps its layout space.
                            selectionProgress.setVisibility(0);
                            View selectedImage = (ImageView) holder.binding.imageViewSelected;
                            Intrinsics.checkNotNullExpressionValue(selectedImage, "binding.imageViewSelected");
                            selectedImage.setVisibility(4);
                            ((LinearLayout) holder.binding.container).setBackgroundResource(R.color.secondary_dark);
                            // File.createTempFile needs a prefix of at least three characters; a
                            // shorter voice name throws IllegalArgumentException.
                            File file = File.createTempFile(voice.getName(), ".mp3");
                            FileInputStream stream = new FileInputStream(file);
                            adapter.textToSpeech.setVoice(((Voice.LocalVoice) voice).getVoice());
                            // Cancels any sample still playing for this row before starting a new one.
                            holder.job.cancel(null);
                            // A fresh job is needed because a scope built on the cancelled job
                            // would cancel new work at once.
                            holder.job = JobFactory.createJob(null, 1, null);
                            AppCoroutines coroutines = AppCoroutines.INSTANCE;
                            BuildersKt.launch(
                                    RuntimeUtils.createScope(AppCoroutines.dispatcher().plus(holder.job)),
                                    EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                    new PlayLocalVoiceSample(adapter, voice, file, stream, previousPosition, holder, null));
                        }
                    } else {
                        // selectedVoice was already set to voice above, so this opens that voice's
                        // preview asset.
                        AssetFileDescriptor descriptor = adapter.context.getAssets().openFd(adapter.selectedVoice.getPreviewAssetPath());
                        Intrinsics.checkNotNullExpressionValue(descriptor, "context.assets.openFd(se\u2026edVoice.previewAssetPath)");
                        MediaPlayer player = new MediaPlayer();
                        // Offset and length are required because the asset's descriptor can refer
                        // to a larger file holding it.
                        player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                                descriptor.getLength());
                        // Returns at once; the player cannot play until preparation completes.
                        player.prepareAsync();
                        adapter.mediaPlayer = player;
                        if (previousPosition != -1) {
                            adapter.notifyItemChanged(previousPosition);
                        }
                        adapter.notifyItemChanged(adapter.positionOf(voice));
                    }
                    return;
                }
                default: {
                    VolumeState volume = (VolumeState) owner;
                    MediaPlayer player = (MediaPlayer) target;
                    VideoControlView controlView = (VideoControlView) extra;
                    int code = VideoControlView.CODE;
                    Intrinsics.checkNotNullParameter(volume, "$currentVolume");
                    Intrinsics.checkNotNullParameter(player, "$mediaPlayer");
                    Intrinsics.checkNotNullParameter(controlView, "this$0");
                    // Toggles between muted and full volume.
                    float abs = Math.abs(1 - volume.value);
                    volume.value = abs;
                    player.setVolume(abs, abs);
                    // The volume-off icon shows only when the new volume is exactly 0.
                    controlView.getBinding().buttonVolume
                            .setImageResource((volume.value != 0.0F ? 0 : i) != 0 ? R.drawable.ic_baseline_volume_off_24
                            : R.drawable.ic_baseline_volume_up_24);
                    controlView.refreshControls();
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown as is, without
        // wrapping.
        throw (T) thrown;
    }
}
