/*
 * Holds the discount upsell sheet's views, each passed in by the caller rather than inflated, with
 * getRoot returning the ConstraintLayout root.
 */
package com.belmerix.speechify2.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

/**
 * The binding of fragment_discount_upsell_bottomsheet_dialog as DiscountUpsellSheet builds it by
 * hand. primaryButton and secondaryButton are the older sheet's (read by SubscriptionObserver); this
 * layout has none, so they stay null.
 */
public final class UpsellBottomSheetBinding implements ViewBinding {
    @NonNull private final ConstraintLayout rootView;
    @NonNull public final TextView bottomText;
    @NonNull public final MaterialButton claimDiscountButton;
    @NonNull public final ImageButton closeButton;
    @NonNull public final TextView heading;
    @NonNull public final TextView txtCountdownTimer;
    @NonNull public final TextView txtDiscount;
    @NonNull public final TextView txtMessage;
    /**
     * Final with a null initialiser and no constructor parameter, so it is null on every instance
     * and readers have to check it before use.
     */
    @Nullable public final MaterialButton primaryButton = null;
    @Nullable public final TextView secondaryButton = null;

    /**
     * Takes the eight non-null views in the order the fields are declared and stores each one as
     * given; the two nullable fields take no parameter.
     */
    public UpsellBottomSheetBinding(@NonNull ConstraintLayout rootView, @NonNull TextView bottomText,
            @NonNull MaterialButton claimDiscountButton, @NonNull ImageButton closeButton,
            @NonNull TextView heading, @NonNull TextView txtCountdownTimer, @NonNull TextView txtDiscount,
            @NonNull TextView txtMessage) {
        this.rootView = rootView;
        this.bottomText = bottomText;
        this.claimDiscountButton = claimDiscountButton;
        this.closeButton = closeButton;
        this.heading = heading;
        this.txtCountdownTimer = txtCountdownTimer;
        this.txtDiscount = txtDiscount;
        this.txtMessage = txtMessage;
    }

    /**
     * Returns the narrower ConstraintLayout type, which still meets ViewBinding's View return
     * type.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
