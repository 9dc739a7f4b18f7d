/*
 * Holds a celebrity quote card and its five child views, all passed in by a caller that looks them
 * up itself; getRoot hands back the card.
 */
package com.belmerix.speechify2.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

/** The binding of layout_item_celebrity_quote as CelebrityQuoteView builds it by hand. */
public final class CelebrityQuoteBinding implements ViewBinding {
    @NonNull private final MaterialCardView rootView;
    @NonNull public final ImageView imgCelebrity;
    @NonNull public final ImageView imgLeftQuote;
    @NonNull public final ImageView imgRightQuote;
    @NonNull public final TextView txtCelebrityName;
    @NonNull public final TextView txtCelebrityQuote;

    /**
     * Only stores the references: nothing is inflated or checked here, so each field holds exactly
     * the view the caller passed.
     */
    public CelebrityQuoteBinding(@NonNull MaterialCardView rootView, @NonNull ImageView imgCelebrity,
            @NonNull ImageView imgLeftQuote, @NonNull ImageView imgRightQuote,
            @NonNull TextView txtCelebrityName, @NonNull TextView txtCelebrityQuote) {
        this.rootView = rootView;
        this.imgCelebrity = imgCelebrity;
        this.imgLeftQuote = imgLeftQuote;
        this.imgRightQuote = imgRightQuote;
        this.txtCelebrityName = txtCelebrityName;
        this.txtCelebrityQuote = txtCelebrityQuote;
    }

    @Override
    @NonNull
    public View getRoot() {
        // The card itself is the root, returned as a plain View.
        return rootView;
    }
}
