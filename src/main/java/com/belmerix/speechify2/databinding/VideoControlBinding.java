package com.belmerix.speechify2.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * The binding of layout_video_control_view as VideoControlView builds it by hand (it looks the
 * views up itself and passes them in; the layout's root is also the controls' container).
 */
public final class VideoControlBinding implements ViewBinding {
    @NonNull private final ConstraintLayout rootView;
    @NonNull public final ImageView btnMute;
    @NonNull public final ImageView btnPlayPause;
    @NonNull public final TextView txtProgress;
    @NonNull public final ConstraintLayout videoControlContainer;
    @NonNull public final SeekBar videoSeekbar;

    public VideoControlBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnMute,
            @NonNull ImageView btnPlayPause, @NonNull TextView txtProgress,
            @NonNull ConstraintLayout videoControlContainer, @NonNull SeekBar videoSeekbar) {
        this.rootView = rootView;
        this.btnMute = btnMute;
        this.btnPlayPause = btnPlayPause;
        this.txtProgress = txtProgress;
        this.videoControlContainer = videoControlContainer;
        this.videoSeekbar = videoSeekbar;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
