/*
 * Handles an Observer update whose value is a Pair of two Pairs by highlighting one onboarding
 * option's text and restoring the others. The type field, fixed by whichever constructor ran,
 * picks the branch: a ReadingPreferenceFragment reacts only on step READING_GOALS_3, and a
 * WhatDoYouReadForFragment only on READING_GOALS_1. In each branch, the view model's current
 * option index picks a string resource id from the step's option list. Every other TextView in
 * textToViewMap gets its plain string back, while the matching one gets text that
 * TextHelpers.highlightWordAndSentence builds from questionContent and the two pairs. Only the
 * first branch then scrolls the highlighted option's card into view.
 */
package onboarding;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.screens.onboarding.OnboardingStep;
import com.belmerix.speechify2.screens.onboarding.ReadingPreferenceFragment;
import com.belmerix.speechify2.screens.onboarding.WhatDoYouReadForFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import app.text.TextHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class QuestionOptionObserver implements Observer {

    /**
     * 0 selects the ReadingPreferenceFragment branch and 1 the WhatDoYouReadForFragment branch;
     * target is cast to the matching class.
     */
    public final int type;
    public final Object target;
    /**
     * Keys are string resource ids stored as Numbers, and values are the TextViews that show them;
     * lookups and resets both use these ids.
     */
    public final HashMap textToViewMap;
    public final String questionContent;

    public QuestionOptionObserver(ReadingPreferenceFragment fragment, HashMap textToViewMap, String questionContent) {
        type = 0;
        target = fragment;
        this.textToViewMap = textToViewMap;
        this.questionContent = questionContent;
    }

    public QuestionOptionObserver(WhatDoYouReadForFragment fragment, HashMap textToViewMap, String questionContent) {
        type = 1;
        target = fragment;
        this.textToViewMap = textToViewMap;
        this.questionContent = questionContent;
    }

    @Override
    public final void onChanged(Object obj) {
        if (type == 0) {
            ReadingPreferenceFragment fragment = (ReadingPreferenceFragment) target;
            Pair highlight = (Pair) obj;
            OnboardingStep step = (OnboardingStep) fragment.getViewModel().getCurrentStep().getValue();
            OnboardingStep expectedStep = OnboardingStep.READING_GOALS_3;
            // Any other current step leaves every option's text untouched.
            if (step == expectedStep) {
                Integer currentIndex = (Integer) fragment.getViewModel().getCurrentOptionIndex().getValue();
                // A null index falls back to 0; for example, index 2 selects the third id of the
                // step's option list, and that id's view is the one highlighted.
                int optionIndex = currentIndex != null ? currentIndex : 0;
                int highlightedTextId = ((Number) expectedStep.getOptionTextIds().get(optionIndex)).intValue();
                // Restore the plain text of every option that is not highlighted
                ArrayList<Unit> results = new ArrayList<>(textToViewMap.size());
                for (Map.Entry entry : (Set<Map.Entry>) textToViewMap.entrySet()) {
                    int textId = ((Number) entry.getKey()).intValue();
                    TextView textView = (TextView) entry.getValue();
                    if (highlightedTextId != textId) {
                        // Each non-highlighted option is reset from its resource string, so a
                        // highlight left by an earlier update is cleared.
                        textView.setText(fragment.getResources().getString(textId));
                    }
                    results.add(Unit.INSTANCE);
                }
                TextView highlightedView = (TextView) textToViewMap.get(highlightedTextId);
                // If the chosen id has no view in the map, the other options are still reset but
                // nothing is highlighted.
                if (highlightedView != null) {
                    Context context = fragment.requireContext();
                    highlightedView.setText(TextHelpers.highlightWordAndSentence(questionContent, context, (Pair) highlight.getFirst(),
                            (Pair) highlight.getSecond(), false, R.color.muave3, R.color.electric250, 8));
                    // The first option, index 0, gets no scrolling.
                    if (optionIndex != 0) {
                        // Built once and stored on the fragment: it maps each of the six option
                        // TextViews to its card so the card can be found from the highlighted
                        // view.
                        if (fragment.getCardsByView() == null) {
                            Pair[] textCardPairs = new Pair[6];
                            textCardPairs[0] = new Pair<>(fragment.getBinding().option1Text,
                                    (MaterialCardView) fragment.getBinding().option1);
                            textCardPairs[1] = new Pair<>(fragment.getBinding().option2Text,
                                    (MaterialCardView) fragment.getBinding().option2);
                            textCardPairs[2] = new Pair<>((TextView) fragment.getBinding().option3Text,
                                    (MaterialCardView) fragment.getBinding().option3);
                            textCardPairs[3] = new Pair<>((TextView) fragment.getBinding().option4Text,
                                    (MaterialCardView) fragment.getBinding().option4);
                            textCardPairs[4] = new Pair<>((TextView) fragment.getBinding().option5Text,
                                    (MaterialCardView) fragment.getBinding().option5);
                            textCardPairs[5] = new Pair<>((TextView) fragment.getBinding().option6Text,
                                    (MaterialCardView) fragment.getBinding().option6);
                            fragment.setCardsByView(MapsKt.hashMapOf(textCardPairs));
                        }
                        HashMap<TextView, MaterialCardView> cardMap = fragment.getCardsByView();
                        // The lookup is keyed by the TextView object itself, so only views from
                        // the fragment's binding find a card.
                        MaterialCardView card = cardMap == null ? null : cardMap.get(highlightedView);
                        if (card != null) {
                            MaterialButton continueButton = fragment.getBinding().continueButton;
                            if (continueButton.getVisibility() != View.VISIBLE) {
                                // Scroll the card into the visible part of the scroll view
                                Rect visibleRect = new Rect();
                                fragment.getBinding().scrollView.getDrawingRect(visibleRect);
                                // Scrolls only by the part hanging below the visible area; for
                                // example, a card bottom of 1200 with a visible bottom of 1000
                                // scrolls by 200.
                                if (card.getBottom() > visibleRect.bottom) {
                                    fragment.getBinding().scrollView.smoothScrollBy(0, card.getBottom() - visibleRect.bottom);
                                }
                            } else {
                                // Keep the card above the continue button
                                Rect buttonRect = new Rect();
                                fragment.getBinding().continueButton.getGlobalVisibleRect(buttonRect);
                                // Converts the card bottom to the scroll view's on-screen frame by
                                // subtracting the current scroll offset.
                                int bottom = card.getBottom() - fragment.getBinding().scrollView.getScrollY();
                                int top = buttonRect.top;
                                // The card bottom is in its parent's coordinates less the scroll
                                // offset, while the button
                                // top comes from getGlobalVisibleRect. The scroll view's top is
                                // applied as an offset between the two.
                                if (bottom > top - fragment.getBinding().scrollView.getTop()) {
                                    ScrollView scrollView = fragment.getBinding().scrollView;
                                    int overlap = bottom - buttonRect.top;
                                    // The distance scrolled equals bottom minus (button top minus
                                    // scroll view top), exactly the excess over the tested limit;
                                    // for example, card bottom 1100, scrollY 100, button top 1000
                                    // and scroll view top 150 give 1000 > 850, an overlap of 0 and
                                    // a scroll of 150.
                                    scrollView.smoothScrollBy(0, fragment.getBinding().scrollView.getTop() + overlap);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            WhatDoYouReadForFragment fragment = (WhatDoYouReadForFragment) target;
            Pair highlight = (Pair) obj;
            OnboardingStep step = (OnboardingStep) fragment.getViewModel().getCurrentStep().getValue();
            OnboardingStep expectedStep = OnboardingStep.READING_GOALS_1;
            // This branch only updates texts and never scrolls.
            if (step == expectedStep) {
                Integer currentIndex = (Integer) fragment.getViewModel().getCurrentOptionIndex().getValue();
                int optionIndex = currentIndex != null ? currentIndex : 0;
                // The same null-to-0 index fallback chooses the id from READING_GOALS_1's option
                // list.
                int highlightedTextId = ((Number) expectedStep.getOptionTextIds().get(optionIndex)).intValue();
                // Restore the plain text of every option that is not highlighted
                ArrayList<Unit> results = new ArrayList<>(textToViewMap.size());
                for (Map.Entry entry : (Set<Map.Entry>) textToViewMap.entrySet()) {
                    int textId = ((Number) entry.getKey()).intValue();
                    TextView textView = (TextView) entry.getValue();
                    if (highlightedTextId != textId) {
                        textView.setText(fragment.getResources().getString(textId));
                    }
                    results.add(Unit.INSTANCE);
                }
                TextView highlightedView = (TextView) textToViewMap.get(highlightedTextId);
                if (highlightedView != null) {
                    Context context = fragment.requireContext();
                    highlightedView.setText(TextHelpers.highlightWordAndSentence(questionContent, context, (Pair) highlight.getFirst(),
                            (Pair) highlight.getSecond(), false, R.color.muave3, R.color.electric250, 8));
                }
            }
        }
    }
}
