/*
 * Routes observed changes to one of six handlers, chosen by the kind value each constructor fixes;
 * target and argument hold what that handler needs. Kind 0 forwards a value to a wrapped observer
 * only while a pending flag is set. Kind 1 returns an edited record's id and title and closes the
 * screen. Kind 2 plays a record at most once. Kinds 3 and 4 redraw highlighted onboarding text,
 * and kind 4 also scrolls the chosen card into view. Kind 5 crops the previous page and loads the
 * newly selected page's image.
 */
package app.billing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.e0_2;

import collections.MapUtils;

import com.bumptech.glide.RequestManager;
import com.belmerix.speechify2.R;
import com.belmerix.speechify2.models.Record;
import com.belmerix.speechify2.screens.edit.EditTextActivity;
import com.belmerix.speechify2.screens.home.HomeActivity;
import com.belmerix.speechify2.screens.onboarding.OnboardingStep;
import com.belmerix.speechify2.screens.onboarding.ReadingGoalsFragment;
import com.belmerix.speechify2.screens.scan.ScanViewModel;
import com.belmerix.speechify2.screens.scan.crop.CropFragment;
import com.google.android.material.card.MaterialCardView;

import databinding.ReadingGoalsBinding;
import databinding.TrialFirstActionBinding;

import app.home.TrialFirstActionFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.keys.ObjectKey;

import lang.Pair;
import lang.Unit;

import app.listeners.CropImageTarget;

import refs.BooleanRef;

import runtime.Intrinsics;

import app.text.TextHelpers;

import util.CallbackExecutors;

// One observer class for several screens; the constructor used decides the kind.
public final class ActionObserver implements Observer<Object> {

  /**
   * Only the values 0 to 5 are set, and onChanged treats any value outside 0–4 as the crop case.
   */
  public final int kind;
  /**
   * The cast of target in onChanged must match the kind. For kind 2 the fields swap roles: target
   * is the played flag and argument is the activity.
   */
  public final Object target;
  public final Object argument;

  public ActionObserver(
      CropFragment cropFragment, RequestManager requestManager) {
    this.kind = 5;
    this.target = cropFragment;
    this.argument = requestManager;
  }

  public ActionObserver(BooleanRef wasPlayed, HomeActivity homeActivity) {
    this.kind = 2;
    this.target = wasPlayed;
    this.argument = homeActivity;
  }

  public ActionObserver(
      SingleLiveEvent singleLiveEvent, Observer observer) {
    this.kind = 0;
    this.target = singleLiveEvent;
    this.argument = observer;
  }

  public ActionObserver(EditTextActivity editTextActivity, String snackText) {
    this.kind = 1;
    this.target = editTextActivity;
    this.argument = snackText;
  }

  public ActionObserver(ReadingGoalsFragment readingGoalsFragment, HashMap optionsMap) {
    this.kind = 4;
    this.target = readingGoalsFragment;
    this.argument = optionsMap;
  }

  public ActionObserver(TrialFirstActionFragment trialFirstActionFragment, String questionText) {
    this.kind = 3;
    this.target = trialFirstActionFragment;
    this.argument = questionText;
  }

  @Override
  public final void onChanged(Object obj) {
    switch (kind) {
      case 0:
        SingleLiveEvent singleLiveEvent = (SingleLiveEvent) target;
        Observer observer = (Observer) argument;
        Intrinsics.checkNotNullParameter(singleLiveEvent, "this$0");
        Intrinsics.checkNotNullParameter(observer, "$observer");
        // Clearing the flag atomically lets one emission through each time pending is set; later
        // emissions are dropped until it is set again.
        if (singleLiveEvent.pending.compareAndSet(true, false)) {
          observer.onChanged(obj);
        }
        break;
      case 1:
        EditTextActivity editTextActivity = (EditTextActivity) target;
        String str = (String) argument;
        Resource res = (Resource) obj;
        int i = EditTextActivity.DEFAULT_FLAG;

        Intrinsics.checkNotNullParameter(editTextActivity, "this$0");
        // A result that is not a success leaves the screen open.
        if (res.isSuccess()) {
          ((e0_2) editTextActivity.getViewModel().progress).j(0);
          Intent intent = new Intent();
          intent.putExtra("record_id", str);
          intent.putExtra("record_title", (String) res.data);
          // -1 is Activity.RESULT_OK. The id comes from the constructor string and the title from
          // the resource's data.
          editTextActivity.setResult(-1, intent);
          editTextActivity.finish();
        }
        break;
      case 2:
        BooleanRef played = (BooleanRef) target;
        HomeActivity homeActivity = (HomeActivity) argument;
        Pair pair = (Pair) obj;
        HomeActivity activity = HomeActivity.instance;
        Intrinsics.checkNotNullParameter(played, "$played");
        Intrinsics.checkNotNullParameter(homeActivity, "this$0");
        Record record = (Record) pair.first;
        // Plays only when the pair holds a record, its second value is Boolean.TRUE and the shared
        // flag is still false. Two emissions of (record, TRUE) play the record once.
        if (!(record == null || !Intrinsics.areEqual(pair.second, Boolean.TRUE) || played.element)) {
          homeActivity.getHomeViewModel().playRecord(record, true);
          played.element = true;
        }
        break;
      case 3:
        TrialFirstActionFragment trialFirstActionFragment = (TrialFirstActionFragment) target;
        String str2 = (String) argument;
        Pair pair2 = (Pair) obj;
        int i2 = TrialFirstActionFragment.DEFAULT_FLAG;
        Intrinsics.checkNotNullParameter(trialFirstActionFragment, "this$0");
        Intrinsics.checkNotNullParameter(str2, "$questionTitle");
        TrialFirstActionBinding trialBinding = trialFirstActionFragment.binding;
        Intrinsics.checkNotNull(trialBinding);
        TextView textView = trialBinding.questionText;
        Context requireContext = trialFirstActionFragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        textView.setText(TextHelpers.highlightWordAndSentence(str2, requireContext, (Pair) pair2.first, (Pair) pair2.second, false, R.color.muave3, R.color.electric250, 8));
        break;
      case 4:
        ReadingGoalsFragment readingGoalsFragment = (ReadingGoalsFragment) target;
        HashMap textToViewMap = (HashMap) argument;
        Pair pair3 = (Pair) obj;
        int i3 = ReadingGoalsFragment.VISIBLE_FLAG;
        Intrinsics.checkNotNullParameter(readingGoalsFragment, "this$0");
        Intrinsics.checkNotNullParameter(textToViewMap, "$textToViewMap");
        // Nothing happens unless the current onboarding step is READING_GOALS_2.
        if (readingGoalsFragment.getViewModel().getCurrentStep().d() == OnboardingStep.READING_GOALS_2) {
          Integer d = (Integer) readingGoalsFragment.getViewModel().getSelectedGoalIndex().d();
          // When no goal is selected, index 0 is used.
          if (d == null) {
            d = 0;
          }
          int intValue = d.intValue();
          // The selected index picks a string resource id from the step's list. That id is also
          // the key of the goal's view in textToViewMap.
          int intValue2 = ((Number) OnboardingStep.READING_GOALS_2.getTextResourceIds().get(intValue)).intValue();
          Set<Map.Entry> entrySet = textToViewMap.entrySet();
          ArrayList arrayList = new ArrayList(textToViewMap.size());
          // Each other view is reset to its plain string, which clears an earlier highlight. The
          // selected view is skipped here and highlighted below.
          for (Map.Entry entry : entrySet) {
            int intValue3 = ((Number) entry.getKey()).intValue();
            TextView textView2 = (TextView) entry.getValue();
            if (intValue2 != intValue3) {
              textView2.setText(readingGoalsFragment.getResources().getString(intValue3));
            }
            arrayList.add(Unit.INSTANCE);
          }
          TextView textView3 = (TextView) textToViewMap.get(Integer.valueOf(intValue2));
          if (textView3 != null) {
            String string = readingGoalsFragment.getResources().getString(intValue2);
            Intrinsics.checkNotNullExpressionValue(string, "resources.getString(stringRes)");
            Context requireContext2 = readingGoalsFragment.requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext()");
            textView3.setText(TextHelpers.highlightWordAndSentence(string, requireContext2, (Pair) pair3.first, (Pair) pair3.second, false, R.color.muave3, R.color.electric250, 8));
            // Index 0 only updates the highlight; any other index also scrolls the matching option
            // card into view.
            if (intValue != 0) {
              // The title-to-card map is built once from the binding and reused on later
              // emissions.
              if (readingGoalsFragment.optionCards == null) {
                ReadingGoalsBinding goalsBinding = readingGoalsFragment.binding;
                Intrinsics.checkNotNull(goalsBinding);
                readingGoalsFragment.optionCards = MapUtils.hashMapOf(new Pair(goalsBinding.firstTitle, goalsBinding.optionFirst), new Pair(goalsBinding.secondTitle, goalsBinding.optionSecond), new Pair(goalsBinding.thirdTitle, goalsBinding.optionThird), new Pair(goalsBinding.fourthTitle, goalsBinding.optionFourth));
              }
              HashMap<TextView, MaterialCardView> linearLayout = readingGoalsFragment.optionCards;
              // A highlighted view that is not one of the four titles finds no card, so nothing
              // scrolls.
              MaterialCardView cardView = linearLayout != null ? linearLayout.get(textView3) : null;
              if (cardView != null) {
                ReadingGoalsBinding cardBinding = readingGoalsFragment.binding;
                Intrinsics.checkNotNull(cardBinding);
                View view = cardBinding.continueButton;
                Intrinsics.checkNotNullExpressionValue(view, "binding.continueButton");
                // Visibility 0 is View.VISIBLE, so this branch runs while the continue button
                // shows and keeps the card above it.
                if (!(view.getVisibility() != 0)) {
                  Rect rect = new Rect();
                  cardBinding.continueButton.getGlobalVisibleRect(rect);
                  // Example: card bottom 900, button top 800, scroll view top 100. Since 900 >
                  // 700, the view scrolls by 100 + (900 - 800) = 200.
                  if (cardView.getBottom() > rect.top - cardBinding.scrollView.getTop()) {
                    ScrollView scrollView = cardBinding.scrollView;
                    int bottom = cardView.getBottom() - rect.top;
                    scrollView.smoothScrollBy(0, cardBinding.scrollView.getTop() + bottom);
                  }
                } else {
                  Rect rect2 = new Rect();
                  cardBinding.scrollView.getDrawingRect(rect2);
                  // Example: card bottom 1200 and rect bottom 1000 scroll by 200; a card whose
                  // bottom lies within the rect stays put.
                  if (cardView.getBottom() > rect2.bottom) {
                    cardBinding.scrollView.smoothScrollBy(0, cardView.getBottom() - rect2.bottom);
                  }
                }
              }
            }
          }
        }
        break;
      default:
        // Reached for kind 5, the only other value any constructor sets.
        CropFragment cropFragment = (CropFragment) target;
        RequestManager requestManager = (RequestManager) argument;
        ScanViewModel.ScanPage scanPage = (ScanViewModel.ScanPage) obj;
        int i4 = CropFragment.DEFAULT_FLAGS;
        Intrinsics.checkNotNullParameter(cropFragment, "this$0");
        Intrinsics.checkNotNullParameter(requestManager, "$requestManager");
        // The page shown before is cropped before it is replaced. On the first emission there is
        // none.
        if (cropFragment.selectedPage != null) {
          cropFragment.applyCrop();
        }
        // The new page is stored before the page count refresh and the image load.
        cropFragment.selectedPage = scanPage;
        cropFragment.updatePageCount();
        File file = new File(scanPage.filePath);
        // The request is built from the page's file with an ObjectKey of its last-modified time.
        com.bumptech.glide.g_2 m = (com.bumptech.glide.g_2) requestManager.a().D(file).o(new ObjectKey(file.lastModified()));
        // A CropImageTarget bound to this fragment and page is passed in, along with the default
        // callback executor.
        m.A(new CropImageTarget(cropFragment, scanPage), null, m, CallbackExecutors.DEFAULT);
        break;
    }
  }
}
