/*
 * Routes LiveData values into the home screen of the app: each instance is built with a branch
 * number, and onChanged casts the incoming value to the type that branch expects and acts on the
 * held activity. Branches update views on the activity's binding, copy values into the listen,
 * home and player view models, open dialogs and sheets through the support fragment manager, post
 * or cancel a progress notification, and start an app update flow. Most branches read the
 * activity's binding or view models, so they rely on the activity having set them up before any
 * value arrives. Branch 17 sets HomeViewModel.autoPlay, and branch 18 reads and clears it.
 */
package app.home;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.common.tts.models.PlayerPosition;
import com.belmerix.speechify2.models.Record;
import com.belmerix.speechify2.player.PlayerViewModel;
import com.belmerix.speechify2.screens.home.HomeActivity;
import com.belmerix.speechify2.screens.home.HomeViewModel;
import com.belmerix.speechify2.screens.home.ListenViewModel;
import com.belmerix.speechify2.screens.payments.SubscriptionViewModel;
import com.belmerix.speechify2.screens.shared.SharedViewModel;
import com.belmerix.speechify2.screens.common.LibraryAdapter;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.util.List;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import app.encoding.TransportUtils;
import app.sections.DiffCallback;
import app.upsell.DiscountUpsellSheet;
import app.billing.ReaderSettings;
import app.billing.SnackMessage;
import kotlin.jvm.internal.Intrinsics;
import androidx.core.content.ContextCompat;
import com.belmerix.speechify2.databinding.ActivityHomeBinding;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.app.NotificationCompat;
import app.notifications.observe.PlayerEvent;
import kotlin.Pair;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.material.color.MaterialColors;

/**
 * One class stands in for many observers: the branch chosen at construction decides how every
 * value it receives is read, so the same observer must not be attached to a LiveData of a
 * different type.
 */
public final class HomeActivityObserver implements Observer {

    /**
     * Selects the handler in onChanged: 0 through 22 each have their own case, and any other
     * number falls to the trial-dialog check at the end.
     */
    public final int branch;

    /**
     * Target of every handler; each case reads its binding, view models, fragment manager or
     * window.
     */
    public final HomeActivity activity;

    public HomeActivityObserver(HomeActivity homeActivity, int branch) {
        this.branch = branch;
        this.activity = homeActivity;
    }

    /**
     * The value is cast without a check to the type the branch expects, so a mismatched branch
     * throws ClassCastException on the first non-null value.
     */
    @Override
    public final void onChanged(final Object obj) {
        // Each case ends in return or a throw, so exactly one handler runs per value.
        switch (this.branch) {
            case 0: {
                HomeActivity homeActivity = this.activity;
                Boolean bool = (Boolean) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                ActivityHomeBinding binding = homeActivity.binding;
                // throwUninitializedPropertyAccessException always throws, so the following throw
                // null is never reached; the same pattern guards the binding in the later cases.
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Only an explicit FALSE shows the play icon; TRUE and null both show the pause
                // icon.
                binding.playPauseButton.setImageResource(Intrinsics.areEqual(bool, Boolean.FALSE) ? R.drawable.ic_baseline_play_24 : R.drawable.ic_baseline_pause_24);
                return;
            }
            case 1: {
                HomeActivity homeActivity = this.activity;
                PlayerPosition playerPosition = (PlayerPosition) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                // Null positions are dropped, so the listen view model keeps the last non-null
                // position.
                if (playerPosition != null) {
                    ListenViewModel listenViewModel = homeActivity.getListenViewModel();
                    Objects.requireNonNull(listenViewModel);
                    listenViewModel.playerPosition.setValue(playerPosition);
                }
                return;
            }
            case 2: {
                HomeActivity homeActivity = this.activity;
                String str = (String) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                ActivityHomeBinding binding = homeActivity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding.titleView.setText(str);
                return;
            }
            case 3: {
                HomeActivity homeActivity = this.activity;
                String str = (String) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                ActivityHomeBinding binding = homeActivity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding.subtitleView.setText(str);
                return;
            }
            case 4: {
                HomeActivity homeActivity = this.activity;
                ListenViewModel.OnOptionRequested onOptionRequested = (ListenViewModel.OnOptionRequested) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                // A null request opens nothing; otherwise the record and cursor position are set
                // on the menu before show, and the menu's listener calls back into the activity.
                if (onOptionRequested != null) {
                    Record record = onOptionRequested.getRecord();
                    int position = onOptionRequested.getCursorPosition();
                    OptionMenuFragment optionMenuFragment = new OptionMenuFragment();
                    optionMenuFragment.setListener(new RecordActionListener(homeActivity));
                    FragmentManager supportFragmentManager = homeActivity.getSupportFragmentManager();
                    Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
                    String tag = HomeActivity.DIALOG_TAG;
                    Intrinsics.checkNotNullParameter(record, "record");
                    optionMenuFragment.setRecord(record);
                    optionMenuFragment.setSelectedPosition(position);
                    optionMenuFragment.show(supportFragmentManager, tag);
                }
                return;
            }
            case 5: {
                FragmentActivity fragmentActivity = this.activity;
                Boolean bool = (Boolean) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(fragmentActivity, "this$0");
                Intrinsics.checkNotNullExpressionValue(bool, "it");
                // checkNotNullExpressionValue throws on a null value, so this branch needs a
                // non-null Boolean; only TRUE opens the appearance dialog.
                if (bool.booleanValue()) {
                    new AppearanceDialogFragment().show(fragmentActivity.getSupportFragmentManager(), "Appearance");
                }
                return;
            }
            case 6: {
                HomeActivity homeActivity = this.activity;
                Record record = (Record) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                if (record != null) {
                    String id = record.getId();
                    Integer charIndex = record.getCharIndex();
                    // A record without a character index opens the editor at index 0.
                    homeActivity.openEditText(id, charIndex != null ? charIndex.intValue() : 0);
                }
                return;
            }
            case 7: {
                HomeActivity homeActivity = this.activity;
                Integer num = (Integer) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                ActivityHomeBinding binding = homeActivity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ProgressBar progressBar = binding.playbackProgress;
                // A null progress value throws here before the bar is touched.
                Intrinsics.checkNotNullExpressionValue(num, "it");
                progressBar.setProgress(num.intValue());
                return;
            }
            case 8: {
                HomeActivity homeActivity = this.activity;
                Pair pair = (Pair) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                ReaderSettings.ReadingTheme readingTheme = (ReaderSettings.ReadingTheme) pair.getFirst();
                boolean coloredBars = ((Boolean) pair.getSecond()).booleanValue();
                // Maps the reading theme to a style and whether that style uses light text: LIGHT
                // and SEPIA give false, DARK gives true, and SYSTEM gives the dark style only when
                // the listen view model reports a dark system theme; any other case, null
                // included, falls back to the light style.
                Pair themePair = readingTheme == ReaderSettings.ReadingTheme.LIGHT ? new Pair(Integer.valueOf(R.style.Theme_Speechify), Boolean.FALSE) : readingTheme == ReaderSettings.ReadingTheme.DARK ? new Pair(Integer.valueOf(R.style.Theme_Speechify_Dark), Boolean.TRUE) : readingTheme == ReaderSettings.ReadingTheme.SEPIA ? new Pair(Integer.valueOf(R.style.Theme_Speechify_Sepia), Boolean.FALSE) : (readingTheme == ReaderSettings.ReadingTheme.SYSTEM && homeActivity.getListenViewModel().getSystemDarkThemeEnabled()) ? new Pair(Integer.valueOf(R.style.Theme_Speechify_Dark), Boolean.TRUE) : new Pair(Integer.valueOf(R.style.Theme_Speechify), Boolean.FALSE);
                int themeRes = ((Number) themePair.getFirst()).intValue();
                boolean themeLightText = ((Boolean) themePair.getSecond()).booleanValue();
                // The theme is applied before the colors are read, so the attribute lookup for
                // coloured bars resolves against the new theme.
                homeActivity.setTheme(themeRes);
                Pair colorPair;
                // With coloured bars the toolbar colour attribute is used, falling back to the
                // primary colour, and the text lightness follows the theme; without them the fixed
                // toolbar background colour is used with dark text.
                if (coloredBars) {
                    colorPair = new Pair(Integer.valueOf(MaterialColors.getColor(homeActivity, R.attr.spToolbarColor, ContextCompat.getColor(homeActivity, R.color.primary))), Boolean.valueOf(themeLightText));
                } else {
                    if (coloredBars) {
                        throw new NoWhenBranchMatchedException();
                    }
                    colorPair = new Pair(Integer.valueOf(ContextCompat.getColor(homeActivity, R.color.toolbar_background)), Boolean.FALSE);
                }
                int barColor = ((Number) colorPair.getFirst()).intValue();
                boolean isLightText = ((Boolean) colorPair.getSecond()).booleanValue();
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                homeActivity.getWindow().addFlags(Integer.MIN_VALUE);
                homeActivity.getWindow().setStatusBarColor(barColor);
                Log.d("HomeActivity", Intrinsics.stringPlus("Setting status bar color, isLightText = ", Boolean.valueOf(isLightText)));
                WindowInsetsControllerCompat insetsHelper = new WindowInsetsControllerCompat(homeActivity.getWindow(), homeActivity.getWindow().getDecorView());
                // Light-appearance bars draw dark icons, so this is the inverse of isLightText:
                // the dark theme with coloured bars gives isLightText true and lightBars false,
                // which means light icons.
                boolean lightBars = !isLightText;
                insetsHelper.setAppearanceLightStatusBars(lightBars);
                Window window = homeActivity.getWindow();
                View decorView = homeActivity.getWindow().getDecorView();
                WindowInsetsControllerCompat controllerHelper = null;
                // From API 30 the window's own insets controller is wrapped, and it may be null;
                // below 30 the compat controller is built from the window and decor view.
                if (Build.VERSION.SDK_INT >= 30) {
                    WindowInsetsController insetsController = window.getInsetsController();
                    if (insetsController != null) {
                        controllerHelper = WindowInsetsControllerCompat.toWindowInsetsControllerCompat(insetsController);
                    }
                } else {
                    controllerHelper = new WindowInsetsControllerCompat(window, decorView);
                }
                if (controllerHelper != null) {
                    controllerHelper.setAppearanceLightStatusBars(lightBars);
                }
                // The navigation bar gets the same colour as the status bar.
                homeActivity.getWindow().setNavigationBarColor(barColor);
                return;
            }
            case 9: {
                HomeActivity homeActivity = this.activity;
                SubscriptionViewModel.UiState uiState = (SubscriptionViewModel.UiState) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                // Only error states are handled; any other UI state is ignored.
                if (uiState instanceof SubscriptionViewModel.UiState.ErrorMessage) {
                    homeActivity.showErrorMessage(((SubscriptionViewModel.UiState.ErrorMessage) uiState).getResId());
                }
                return;
            }
            case 10: {
                HomeActivity homeActivity = this.activity;
                Record.Type type = (Record.Type) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                // Anonymous users get the sign-in dialog whatever the requested type, and nothing
                // is opened.
                if (currentUser != null ? currentUser.isAnonymous() : false) {
                    homeActivity.showSignInDialog();
                    return;
                }
                // A null type maps to -1 and does nothing; mapping indexes 2 and 3 both open the
                // file picker, and indexes outside 1 through 5 are ignored.
                switch (type == null ? -1 : HomeActivity.WhenMappings.$EnumSwitchMapping$0[type.ordinal()]) {
                    case 1:
                        homeActivity.openZenveZo(null);
                        return;
                    case 2:
                    case 3:
                        homeActivity.openFilePicker();
                        return;
                    case 4:
                        homeActivity.openPasteText(null);
                        return;
                    case 5:
                        homeActivity.openScanFlow();
                        return;
                    default:
                        return;
                }
            }
            case 11: {
                HomeActivity homeActivity = this.activity;
                SharedViewModel.SpeedMutation playerRequest = (SharedViewModel.SpeedMutation) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                homeActivity.getPlayerViewModel().dispatchAction(new PlayerEvent.SpeedChanged(playerRequest.getSpeed(), playerRequest.getShouldPlay()));
                return;
            }
            case 12: {
                HomeActivity homeActivity = this.activity;
                SharedViewModel.VoiceMutation playerUpdate = (SharedViewModel.VoiceMutation) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                homeActivity.getPlayerViewModel().dispatchAction(new PlayerEvent.VoiceChanged(playerUpdate.getVoice(), playerUpdate.getShouldPlay()));
                return;
            }
            case 13: {
                HomeActivity homeActivity = this.activity;
                SharedViewModel.SettingsAction settingsTarget = (SharedViewModel.SettingsAction) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                // A null action maps to -1; index 1 opens speed settings, 2 opens voice settings,
                // 3 opens the system Wi-Fi settings, and anything else does nothing.
                int target = settingsTarget == null ? -1 : HomeActivity.WhenMappings.$EnumSwitchMapping$1[settingsTarget.ordinal()];
                if (target == 1) {
                    if (Intrinsics.areEqual(homeActivity.getPlayerViewModel().isPlaybackActive().getValue(), Boolean.TRUE)) {
                        homeActivity.getPlayerViewModel().dispatchAction(PlayerEvent.Pause.INSTANCE);
                    }
                    SpeedSettingsDialog speedSettingsDialog = new SpeedSettingsDialog();
                    FragmentManager supportFragmentManager = homeActivity.getSupportFragmentManager();
                    Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
                    String tag = HomeActivity.DIALOG_TAG;
                    // wasPlaying is read after the pause request, and a null playback state is
                    // stored as FALSE.
                    Boolean wasPlaying = homeActivity.getPlayerViewModel().isPlaybackActive().getValue();
                    if (wasPlaying == null) {
                        wasPlaying = Boolean.FALSE;
                    }
                    speedSettingsDialog.wasPlaying = wasPlaying;
                    speedSettingsDialog.isEmbedded = false;
                    speedSettingsDialog.show(supportFragmentManager, tag);
                    return;
                }
                if (target != 2) {
                    if (target != 3) {
                        return;
                    }
                    // Opens system Wi-Fi settings by intent action string; no result is awaited.
                    homeActivity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                    return;
                }
                if (Intrinsics.areEqual(homeActivity.getPlayerViewModel().isPlaybackActive().getValue(), Boolean.TRUE)) {
                    homeActivity.getPlayerViewModel().dispatchAction(PlayerEvent.Pause.INSTANCE);
                }
                VoiceSettingsBottomSheet voiceSettingsBottomSheet = new VoiceSettingsBottomSheet();
                FragmentManager supportFragmentManager = homeActivity.getSupportFragmentManager();
                Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
                String tag = HomeActivity.DIALOG_TAG;
                Boolean wasPlaying = homeActivity.getPlayerViewModel().isPlaybackActive().getValue();
                if (wasPlaying == null) {
                    wasPlaying = Boolean.FALSE;
                }
                voiceSettingsBottomSheet.wasPlaying = wasPlaying;
                voiceSettingsBottomSheet.show(supportFragmentManager, tag);
                return;
            }
            case 14: {
                Context context = this.activity;
                Integer num = (Integer) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(context, "this$0");
                Intrinsics.checkNotNullExpressionValue(num, "it");
                int queueSize = num.intValue();
                NotificationManager notificationManager = ContextCompat.getSystemService(context, NotificationManager.class);
                // Queue size 0 cancels notification 111, a size of exactly 1 neither posts nor
                // cancels, and larger sizes post it. A null size throws at the check above.
                if (queueSize == 0) {
                    if (notificationManager != null) {
                        notificationManager.cancel(111);
                    }
                } else if (queueSize != 1) {
                    // The text counts the items beyond the current one: a queue of 3 shows 2 more
                    // items.
                    String string = context.getString(R.string.more_items_to_process, Integer.valueOf(queueSize - 1));
                    Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.stri…_to_process, queuedItems)");
                    Intent intent = new Intent(context, HomeActivity.class);
                    intent.putExtra("EXTRA_CANCEL", true);
                    // 67108864 is PendingIntent.FLAG_IMMUTABLE
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, HomeActivity.class), 67108864);
                    // Request code 111 keeps the cancel intent apart from the content intent at
                    // code 0, whose intent has no EXTRA_CANCEL, so the two pending intents are not
                    // merged.
                    PendingIntent cancelIntent = PendingIntent.getActivity(context, 111, intent, 67108864);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ProcessPage");
                    builder.setContentTitle(context.getString(R.string.updating_library));
                    builder.setSmallIcon(R.drawable.ic_speechifylogo);
                    builder.setContentIntent(contentIntent);
                    String cancelTitle = context.getString(R.string.cancel);
                    builder.addAction(0, cancelTitle, cancelIntent);
                    builder.setContentText(string);
                    // Zero max and progress with the indeterminate flag show an ongoing bar with
                    // no percentage.
                    builder.setProgress(0, 0, true);
                    if (notificationManager != null) {
                        notificationManager.notify(111, builder.build());
                    }
                }
                return;
            }
            case 15: {
                HomeActivity homeActivity = this.activity;
                List list = (List) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                LibraryAdapter libraryAdapter = homeActivity.libraryAdapter;
                Intrinsics.checkNotNullExpressionValue(list, "it");
                Objects.requireNonNull(libraryAdapter);
                // The diff is computed against the adapter's current items before they are
                // replaced, so the dispatched insert, remove and move events match the change from
                // the old list to the new one.
                DiffUtil.calculateDiff(new DiffCallback(libraryAdapter.getItems(), list, 0)).dispatchUpdatesTo(libraryAdapter);
                libraryAdapter.setItems(list);
                // Reads the current loading flag so the empty view stays hidden while loading is
                // still TRUE.
                Boolean libraryLoading = homeActivity.getHomeViewModel().getLibraryLoading().getValue();
                boolean loading = libraryLoading == null ? false : libraryLoading.booleanValue();
                ActivityHomeBinding binding = homeActivity.binding;
                if (binding != null) {
                    // The empty view shows only when the
                    // list is empty and libraryLoading is not TRUE. A null libraryLoading counts
                    // as false.
                    binding.emptyView.setVisibility((loading || !list.isEmpty()) ? View.GONE : View.VISIBLE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            }
            case 16: {
                HomeActivity homeActivity = this.activity;
                Long l = (Long) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                ActivityHomeBinding binding = homeActivity.binding;
                if (binding != null) {
                    // The Long value itself is never read; any emission scrolls the library list
                    // to the top.
                    binding.recyclerView.scrollToPosition(0);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            }
            case 17: {
                HomeActivity homeActivity = this.activity;
                Record record = (Record) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                ListenViewModel listenViewModel = homeActivity.getListenViewModel();
                Intrinsics.checkNotNullExpressionValue(record, "record");
                // The tapped record is requested with playback on and shown as the current track
                // at once, before the selection change below.
                listenViewModel.requestRecord(record, true);
                homeActivity.updateCurrentTrack(record);
                // and become Home's selection, opened to play: kind 18 hands them to the player
                homeActivity.getHomeViewModel().autoPlay = true;
                homeActivity.getHomeViewModel().getSelectedRecord().setValue(record);
                return;
            }
            case 18: {
                HomeActivity homeActivity = this.activity;
                Record record = (Record) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                HomeViewModel homeViewModel = homeActivity.getHomeViewModel();
                // autoPlay is consumed and reset here, so a later selection that does not come
                // through the path that sets it opens without playing and without the listen
                // sheet.
                boolean autoPlay = homeViewModel.autoPlay;
                homeViewModel.autoPlay = false;
                // The listen bottom sheet opens only when playback was requested.
                if (autoPlay) {
                    homeActivity.showListenBottomSheet();
                }
                ListenViewModel listenViewModel = homeActivity.getListenViewModel();
                Intrinsics.checkNotNullExpressionValue(record, "record");
                listenViewModel.requestRecord(record, autoPlay);
                homeActivity.updateCurrentTrack(record);
                PlayerViewModel playerViewModel = homeActivity.getPlayerViewModel();
                Integer charIndex = record.getCharIndex();
                Objects.requireNonNull(playerViewModel);
                Log.i("playervm", "prepareMedia " + record.getTitle() + ", shouldplay: " + autoPlay);
                // The media session is skipped only when the same record is already playing:
                // nowPlayingTitle and currentText both equal this id and playback is active.
                // Otherwise the record is sent once the session is connected, so a picked record also
                // reaches an idle player. currentText
                // changes only after playFromMediaId, so it tracks the last id handed to the
                // session.
                if (!(playerViewModel.getNowPlayingTitle().getValue() != null && Intrinsics.areEqual(playerViewModel.getNowPlayingTitle().getValue(), record.getId()) && Intrinsics.areEqual(playerViewModel.isPlaybackActive().getValue(), Boolean.TRUE) && Intrinsics.areEqual(playerViewModel.getCurrentText(), record.getId()))) {
                    Log.i("playervm", "currentPlayerRecord not null and same");
                    // The bundle carries the title, the play flag and the last character index,
                    // which may be null when the record has none.
                    Bundle bundle = TransportUtils.toBundle(new Pair("android.media.metadata.TITLE", record.getTitle()), new Pair("EXTRA_SHOULD_PLAY", Boolean.valueOf(autoPlay)), new Pair("EXTRA_LAST_CHAR_INDEX", charIndex));
                    // If the session is not connected the record is not sent and currentText is
                    // left unchanged, so a later emission can try again.
                    if (Intrinsics.areEqual(playerViewModel.mediaSessionConnection.isConnected().getValue(), Boolean.TRUE)) {
                        playerViewModel.mediaSessionConnection.getTransportControls().playFromMediaId(record.getId(), bundle);
                        // currentText is set only after a successful hand-off, which keeps the
                        // same-record check above in step with the session.
                        playerViewModel.setCurrentText(record.getId());
                        return;
                    }
                    return;
                }
                return;
            }
            case 19: {
                HomeActivity homeActivity = this.activity;
                SnackMessage snackMessage = (SnackMessage) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                ActivityHomeBinding binding = homeActivity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Snackbar duration 0 is LENGTH_LONG, used when there is an action; -1 is
                // LENGTH_SHORT for plain messages.
                Snackbar snackbar = Snackbar.make((RecyclerView) binding.recyclerView, homeActivity.getString(snackMessage.getMessage()), snackMessage.getAction() != null ? 0 : -1);
                SnackMessage.Action snackAction = snackMessage.getAction();
                if (snackAction == null) {
                    snackbar.show();
                    return;
                }
                // The action text colour is set on the first child of the snackbar view, cast to
                // SnackbarContentLayout, before the action is attached.
                int color = homeActivity.getResources().getColor(R.color.primary, null);
                ((SnackbarContentLayout) ((android.view.ViewGroup) snackbar.getView()).getChildAt(0)).getActionView().setTextColor(color);
                // The click hands the action back to the activity; the snackbar dismisses itself
                // after an action click.
                snackbar.setAction(snackAction.getTitle(), v -> homeActivity.onSnackAction(snackAction));
                snackbar.show();
                return;
            }
            case 20: {
                HomeActivity homeActivity = this.activity;
                Boolean bool = (Boolean) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                int itemCount = homeActivity.libraryAdapter.getItemCount();
                ActivityHomeBinding binding = homeActivity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                CircularProgressIndicator circularProgressIndicator = binding.progressIndicator;
                Intrinsics.checkNotNullExpressionValue(circularProgressIndicator, "binding.progressIndicator");
                // The circular spinner shows only while loading with an empty list; for example
                // TRUE with 0 items shows it, and TRUE with 5 items hides it.
                circularProgressIndicator.setVisibility(Intrinsics.areEqual(bool, Boolean.TRUE) && itemCount == 0 ? View.VISIBLE : View.GONE);
                ActivityHomeBinding loadingBinding = homeActivity.binding;
                if (loadingBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                LinearProgressIndicator linearProgressIndicator = loadingBinding.progressLoadingImages;
                Intrinsics.checkNotNullExpressionValue(linearProgressIndicator, "binding.progressLoadingImages");
                // While loading with items already shown, the thin linear bar is used instead, so
                // the existing list stays visible.
                linearProgressIndicator.setVisibility(Intrinsics.areEqual(bool, Boolean.TRUE) && itemCount != 0 ? View.VISIBLE : View.GONE);
                ActivityHomeBinding emptyBinding = homeActivity.binding;
                if (emptyBinding != null) {
                    // The empty view needs an explicit FALSE and no items; a null value hides all
                    // three indicators.
                    emptyBinding.emptyView.setVisibility(Intrinsics.areEqual(bool, Boolean.FALSE) && itemCount == 0 ? View.VISIBLE : View.GONE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            }
            case 21: {
                HomeActivity homeActivity = this.activity;
                AppUpdateInfo updateInfo = (AppUpdateInfo) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                AppUpdateManager appUpdateManager = homeActivity.appUpdateManager;
                if (appUpdateManager != null) {
                    // Type 0 in defaultOptions is the flexible update type, so the download runs
                    // in the background while the app stays usable.
                    appUpdateManager.startUpdateFlow(updateInfo, homeActivity, AppUpdateOptions.defaultOptions(0));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("appUpdateManager");
                    throw null;
                }
            }
            case 22: {
                FragmentActivity fragmentActivity = this.activity;
                Boolean bool = (Boolean) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(fragmentActivity, "this$0");
                // Only TRUE shows the discount sheet; FALSE and null do nothing.
                if (Intrinsics.areEqual(bool, Boolean.TRUE)) {
                    new DiscountUpsellSheet().show(fragmentActivity.getSupportFragmentManager(), HomeActivity.DIALOG_TAG);
                    return;
                }
                return;
            }
            default: {
                HomeActivity homeActivity = this.activity;
                Boolean bool = (Boolean) obj;
                HomeActivity current = HomeActivity.instance;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                // The trial dialog shows only for TRUE when the trial view is not yet seen, the
                // home tutorials are seen and hasStarted is false; both preference keys default to
                // false when missing.
                if (!Intrinsics.areEqual(bool, Boolean.TRUE) || homeActivity.getPreferences().getPreferences().getBoolean("SEEN_TRIAL_FIRST_ACTION_VIEW", false) || homeActivity.hasStarted || !homeActivity.getPreferences().getPreferences().getBoolean("SEEN_HOME_TUTORIALS", false)) {
                    return;
                }
                homeActivity.showTrialFirstActionDialog();
                return;
            }
        }
    }
}
