/*
 * One click listener shared by seven unrelated screens: each constructor fixes the action and
 * stores two objects, and onClick casts them back to that constructor's types before acting.
 * Action 0 submits email sign-in or sign-up, 1 reports a picked font, 2 runs a home snackbar
 * action, 3 toggles video playback, 4 opens Google Play subscription management, 5 dismisses the
 * camera tutorial dialog, and any other value toggles a scan page's selection. The casts hold only
 * because every constructor pairs its action with its argument types, so a new constructor needs
 * its own case.
 */
package app.auth.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cl.c0_2;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.models.LibraryItem;
import com.belmerix.speechify2.models.Record;
import com.belmerix.speechify2.models.Subscription;
import com.belmerix.speechify2.screens.auth.AuthActivity;
import com.belmerix.speechify2.screens.auth.AuthViewModel;
import com.belmerix.speechify2.screens.home.HomeActivity;
import com.belmerix.speechify2.screens.home.HomeViewModel;
import com.belmerix.speechify2.screens.payments.VideoControlView;
import com.belmerix.speechify2.screens.profile.ProfileActivity;
import com.belmerix.speechify2.screens.scan.ScanViewModel;
import com.belmerix.speechify2.screens.scan.camera.CameraFragment;
import com.google.android.material.checkbox.MaterialCheckBox;

import app.billing.AppCoroutines;
import app.billing.ReaderSettings;
import app.billing.SnackMessage;
import app.databinding.ActivityAuthBinding;
import app.editpages.PagesAdapter;
import app.longtext.FontListAdapter;
import app.notifications.observe.PlayerEvent;

import ed.m0_2;

import gk.a0_2;
import gk.t_2;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class ActionClickListener implements View.OnClickListener {
	/**
	 * Set by whichever constructor is used, never passed in directly; onClick branches on it.
	 */
	public final int action;
	/**
	 * Held as Object because each action stores different types; onClick casts both back to what
	 * the matching constructor took.
	 */
	public final Object ctx;
	public final Object ctx2;

	public ActionClickListener(SnackMessage.SnackAction snackAction, HomeActivity homeActivity) {
		action = 2;
		ctx = snackAction;
		ctx2 = homeActivity;
	}

	public ActionClickListener(ActivityAuthBinding binding, AuthActivity activityParam) {
		action = 0;
		ctx = binding;
		ctx2 = activityParam;
	}

	public ActionClickListener(androidx.appcompat.app.e_2 dialog, View.OnClickListener listener) {
		action = 5;
		ctx = dialog;
		ctx2 = listener;

	}

	public ActionClickListener(MediaPlayer mediaPlayer, VideoControlView videoControlView) {
		action = 3;
		ctx = mediaPlayer;
		ctx2 = videoControlView;
	}

	public ActionClickListener(Subscription subscription, ProfileActivity activity) {
		action = 4;
		ctx = subscription;
		ctx2 = activity;
	}

	public ActionClickListener(FontListAdapter adapter, ReaderSettings.Font font2) {
		action = 1;
		ctx = adapter;
		ctx2 = font2;
	}

	public ActionClickListener(PagesAdapter adapter, ScanViewModel.ScanPage page) {
		action = 6;
		ctx = adapter;
		ctx2 = page;
	}

	@Override
	public final void onClick(View v) {
		switch (action) {
			case 0: {
				ActivityAuthBinding binding = (ActivityAuthBinding) ctx;
				AuthActivity authActivity = (AuthActivity) ctx2;

				int Companion = AuthActivity.NO_FLAGS;
				// Fields are read at click time, so the coroutine gets what is typed now; the
				// remember checkbox is used only by the sign-up path.
				String email = ((EditText) binding.emailInput).getText().toString();
				String password = ((EditText) binding.passwordInput).getText().toString();
				boolean isChecked = ((MaterialCheckBox) binding.rememberCheckBox).isChecked();
				if (authActivity.isSignUp) {
					AuthViewModel authViewModel = authActivity.getAuthViewModel();
					authViewModel.attemptCount = 3;
					c0_2 viewModelScope = m0_2.m(authViewModel);
					AppCoroutines appCoroutines = AppCoroutines.instance;
					kotlinx.coroutines.a_2.f(viewModelScope, AppCoroutines.ioContext(), 0, new SignUpWithEmailCoroutine(authViewModel, email, password, isChecked, null), 2, null);

				} else {
					AuthViewModel authViewModels = authActivity.getAuthViewModel();
					authViewModels.attemptCount = 3;
					c0_2 viewModelScopes = m0_2.m(authViewModels);
					AppCoroutines appCoroutines = AppCoroutines.instance;
					kotlinx.coroutines.a_2.f(viewModelScopes, AppCoroutines.ioContext(), 0, new SignInWithEmailCoroutine(authViewModels, email, password, null), 2, null);

				}

				// Buttons are disabled after the coroutine is launched, and the tracked properties
				// record source email and whether this was sign-up.
				authActivity.disableAuthButtons();
				fk.f_2[] pairArray = new fk.f_2[2];
				pairArray[0] = new fk.f_2("source", "email");
				Boolean bool = authActivity.isSignUp;
				pairArray[1] = new fk.f_2("isSignUp", bool);
				Map map = a0_2.H(pairArray);
				r3.a_2.a().i("android_" + "sign_in_pressed", new JSONObject((Map<?, ?>) map));
				Log.d("AnalyticsManagerLogging", "track: eventName: sign_in_pressed, properties : " + map + " ");
				return;
			}

			case 1: {
				FontListAdapter adapter = (FontListAdapter) ctx;
				ReaderSettings.Font font = (ReaderSettings.Font) ctx2;
				int DEFAULT_VALUE = FontListAdapter.FontViewHolder.DEFAULT_VALUE;
				rk.l_2 font2 = adapter.onFontSelected;
				// With no callback set, the click does nothing.
				if (font2 != null) {
					font2.invoke(font);
				}
				return;
			}

			case 2: {
				SnackMessage.SnackAction snackAction = (SnackMessage.SnackAction) ctx;
				HomeActivity homeActivity = (HomeActivity) ctx2;
				HomeActivity sharedInstance = HomeActivity.instance;
				// Ordinal 0 selects player item 0, 1 opens the newest library item, 2 goes to
				// appUpdateManager, and any higher ordinal is ignored.
				int ordinal = ((HomeViewModel.ActionType) snackAction.actionType).ordinal();
				if (ordinal == 0) {
					homeActivity.getPlayerViewModel().dispatch(new PlayerEvent.Select(0));
					return;

				}
				if (ordinal == 1) {
					HomeViewModel state2 = homeActivity.getHomeViewModel();
					Iterable<LibraryItem> libraryItems = (Iterable<LibraryItem>) state2.libraryItemsFlow.getValue();
					Iterator<LibraryItem> it = libraryItems.iterator();
					// pick the most recently created library item
					Object max = null;
					if (it.hasNext()) {
						Object newest = it.next();
						if (it.hasNext()) {
							ud.e_2 newestDate = ((LibraryItem) newest).getCreatedAt();
							do {
								Object next = it.next();
								ud.e_2 newestDate2 = ((LibraryItem) next).getCreatedAt();
								if (((Comparable) newestDate).compareTo(newestDate2) < 0) {
									newest = next;
									newestDate = newestDate2;
								}
							} while (it.hasNext());
						}
						max = newest;
					}
					Record newestCreatedItem = (Record) max;
					// An empty library leaves max null, so an error snackbar is posted instead of
					// selecting anything.
					if (newestCreatedItem == null) {
						state2.snackbarMessages.j(new SnackMessage<>(R.string.common_msg_something_went_wrong_try_again, null, null, 6));
						return;

					}
					state2.selectRecord(newestCreatedItem, true);
					return;

				}
				if (ordinal != 2) {
					return;

				}
				dd.b_2 appUpdateManager = homeActivity.appUpdateManager;
				appUpdateManager.a();
				return;
			}

			case 3: {
				MediaPlayer mediaPlayer = (MediaPlayer) ctx;
				VideoControlView videoControlView = (VideoControlView) ctx2;
				int DEFAULT_INDEX = VideoControlView.DEFAULT_INDEX;
				// Pausing cancels the view's jobs and shows the play icon; starting restarts the
				// timer for this player and shows the pause icon. Either way, hiding of the
				// controls is scheduled again.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					videoControlView.cancelJobs();
					videoControlView.getBinding().playPauseButton.setImageResource(R.drawable.ic_baseline_play_24);
				} else {
					mediaPlayer.start();
					videoControlView.runTimerForVideo(mediaPlayer);
					videoControlView.getBinding().playPauseButton.setImageResource(R.drawable.ic_baseline_pause_video_control);
				}
				videoControlView.scheduleMediaControlHiding();
				return;
			}

			case 4: {
				Subscription subscription = (Subscription) ctx;
				ProfileActivity profileActivity = (ProfileActivity) ctx2;
				int Companion = ProfileActivity.NO_FLAGS;
				try {
					// The product id goes in as the sku query parameter.
					String uri = "http://play.google.com/store/account/subscriptions?package=com.example.reader&sku=" + subscription.getProductId();
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse(uri));
					profileActivity.startActivity(intent);
					return;

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(profileActivity, R.string.common_msg_something_went_wrong, 0).show();
					return;

				}
			}

			case 5: {
				androidx.appcompat.app.e_2 dialog = (androidx.appcompat.app.e_2) ctx;
				View.OnClickListener actionButtonClickListener = (View.OnClickListener) ctx2;
				int ZERO = CameraFragment.ZERO;
				t_2 event = t_2.y_3;
				r3.a_2.a().i("android_" + "camera_tutorial_dismissed", new JSONObject(event));
				Log.d("AnalyticsManagerLogging", "track: eventName: camera_tutorial_dismissed, properties : " + event + " ");
				// The dialog is dismissed before the wrapped listener runs, and that listener gets
				// the same clicked view.
				dialog.dismiss();
				actionButtonClickListener.onClick(v);
				return;
			}

			default: {
				PagesAdapter adapter = (PagesAdapter) ctx;
				ScanViewModel.ScanPage page = (ScanViewModel.ScanPage) ctx2;
				// The page is not changed here; the adapter's listener is told the page id and the
				// opposite of its current selection, so a selected page reports false.
				adapter.listener.onSelectionChanged(page.id, !page.isSelected);
				return;
			}

		}
	}
}
