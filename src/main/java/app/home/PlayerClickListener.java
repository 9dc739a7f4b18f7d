/*
 * Click handler shared by two screens, with kind picking the branch. Kind 0 handles a voice row:
 * it replaces the adapter's MediaPlayer, reports the selection, then previews the voice. A local
 * voice is rendered by a VoiceSamplePlayer coroutine tied to the row's job, while any other voice
 * plays its bundled asset on the new player. Kind 1 toggles a video's mute. Checked I/O exceptions
 * leave through rethrow.
 */
package app.home;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.LinearLayout;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.common.tts.models.Voice;
import com.belmerix.speechify2.screens.payments.VideoControlView;

import app.billing.AppCoroutines;
import kotlinx.coroutines.JobKt;
import java.io.File;
import java.io.FileInputStream;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.CoroutineScopeKt;

public final class PlayerClickListener implements View.OnClickListener {
    // Selects which handler runs.
    public final int kind;

    // The object the handler acts on.
    public final Object owner;

    // Further value the handler uses.
    public final Object target;

    // Further value the handler uses.
    public final Object extra;

    public PlayerClickListener(VoiceSettingsBottomSheet.VoiceListAdapter owner, Voice target, VoiceSettingsBottomSheet.VoiceViewHolder extra) {
        this.kind = 0;
        this.owner = owner;
        this.target = target;
        this.extra = extra;
    }

    public PlayerClickListener(Ref.FloatRef owner, MediaPlayer target, VideoControlView extra) {
        this.kind = 1;
        this.owner = owner;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        try {
            // Only the mute branch reads i; it makes the icon test pick volume_off when the volume
            // is 0.
            int i = 1;
            switch (kind) {
                case 0: {
                    VoiceSettingsBottomSheet.VoiceListAdapter adapter = (VoiceSettingsBottomSheet.VoiceListAdapter) owner;
                    Voice voice = (Voice) target;
                    VoiceSettingsBottomSheet.VoiceViewHolder holder = (VoiceSettingsBottomSheet.VoiceViewHolder) extra;
                    Intrinsics.checkNotNullParameter(adapter, "this$0");
                    Intrinsics.checkNotNullParameter(voice, "$item");
                    Intrinsics.checkNotNullParameter(holder, "$holder");
                    // Releasing the old player first stops any earlier preview, and the fresh
                    // player becomes the one that the next click releases.
                    MediaPlayer previousPlayer = adapter.mediaPlayer;
                    if (previousPlayer != null) {
                        previousPlayer.release();
                    }
                    adapter.mediaPlayer = new MediaPlayer();
                    adapter.getListener().onVoiceSelected(voice, false);
                    adapter.getListener().onPauseRequested();
                    // Read before selectedVoice changes, so the previously selected row can still
                    // be found and refreshed; -1 means there is no such row.
                    int previousPosition = adapter.getPositionOf(adapter.selectedVoice);
                    adapter.selectedVoice = voice;
                    // A local voice is previewed only when getSpeech() is non-null; when it is
                    // null nothing further happens and no rows are refreshed.
                    if (voice instanceof Voice.LocalVoice) {
                        if (adapter.getSpeech() != null) {
                            View selectionProgress = holder.binding.progressBarSelection;
                            Intrinsics.checkNotNullExpressionValue(selectionProgress, "binding.progressBarSelection");
                            // The hidden check mark is INVISIBLE, so it keeps its layout space.
                            selectionProgress.setVisibility(View.VISIBLE);
                            View selectedImage = holder.binding.imageViewSelected;
                            Intrinsics.checkNotNullExpressionValue(selectedImage, "binding.imageViewSelected");
                            selectedImage.setVisibility(View.INVISIBLE);
                            ((LinearLayout) holder.binding.getRoot()).setBackgroundResource(R.color.secondary_dark);
                            // createTempFile needs a prefix of at least three characters, so a
                            // shorter voice name throws IllegalArgumentException, which reaches
                            // the catch below.
                            File file = File.createTempFile(voice.getName(), ".mp3");
                            FileInputStream stream = new FileInputStream(file);
                            adapter.getSpeech().setVoice(((Voice.LocalVoice) voice).getVoice());
                            // Cancels any sample still playing for this row before starting a new one.
                            holder.job.cancel(null);
                            // A new job is needed because coroutines started under a cancelled job
                            // are cancelled at once; the next click's cancel then stops this
                            // sample.
                            holder.job = JobKt.Job(null);
                            AppCoroutines coroutines = AppCoroutines.INSTANCE;
                            BuildersKt.launch(
                                    CoroutineScopeKt.CoroutineScope(coroutines.mainContext().plus(holder.job)),
                                    EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                    (scope, continuation) -> new VoiceSamplePlayer(adapter, voice, file, stream, previousPosition, holder).play(continuation));
                        }
                    } else {
                        // selectedVoice was just set to the clicked voice, so this opens the
                        // preview asset of that voice.
                        AssetFileDescriptor descriptor = adapter.context.getAssets().openFd(adapter.selectedVoice.getPreviewAssetPath());
                        Intrinsics.checkNotNullExpressionValue(descriptor, "context.assets.openFd(se\u2026edVoice.previewAssetPath)");
                        MediaPlayer player = adapter.mediaPlayer;
                        // Offset and length restrict playback to this asset's slice of the file
                        // that the descriptor refers to.
                        player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                                descriptor.getLength());
                        descriptor.close();
                        // Preparation is asynchronous; once the player is ready,
                        // MediaPreparedListener with kind 0 starts it and ends the row's progress.
                        player.setOnPreparedListener(new MediaPreparedListener(holder));
                        player.prepareAsync();
                        if (previousPosition != -1) {
                            adapter.notifyItemChanged(previousPosition);
                        }
                        adapter.notifyItemChanged(adapter.getPositionOf(voice));
                    }
                    return;
                }
                default: {
                    Ref.FloatRef volume = (Ref.FloatRef) owner;
                    MediaPlayer player = (MediaPlayer) target;
                    VideoControlView controlView = (VideoControlView) extra;
                    Intrinsics.checkNotNullParameter(volume, "$currentVolume");
                    Intrinsics.checkNotNullParameter(player, "$mediaPlayer");
                    Intrinsics.checkNotNullParameter(controlView, "this$0");
                    // Toggles between muted and full volume.
                    float abs = Math.abs(1 - volume.element);
                    // abs(1 - v) maps 1 to 0 and 0 to 1, so clicks alternate between mute and full
                    // volume; a value of 0.3 would become 0.7.
                    volume.element = abs;
                    player.setVolume(abs, abs);
                    // When muted, 0.0 != 0 is false, so the expression yields i = 1 and shows
                    // volume_off; any non-zero volume shows volume_up.
                    controlView.getBinding().btnMute
                            .setImageResource((volume.element != 0.0F ? 0 : i) != 0 ? R.drawable.ic_baseline_volume_off_24
                            : R.drawable.ic_baseline_volume_up_24);
                    controlView.scheduleMediaControlHiding();
                    return;
                }
            }
        } catch (Throwable thrown) {
            // onClick cannot declare IOException and similar checked exceptions, so the throwable
            // is passed on unchanged instead of being wrapped.
            throw rethrow(thrown);
        }
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler accepts the throw;
        // the cast does nothing at run time and the original throwable propagates.
        throw (T) thrown;
    }
}
