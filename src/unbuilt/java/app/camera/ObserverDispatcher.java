/*
 * Forwards LiveData values to one of twelve screens, chosen by kind, which the constructor used
 * fixes to match the target it stores. onChanged casts both target and the incoming value to the
 * types its branch expects, so a value of another type throws ClassCastException. Branches update
 * views and adapters and send analytics events, and several end their activity with a result. The
 * auth, paste and web import branches finish the activity, while the others leave their screen
 * open.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.viewpager2.widget.ViewPager2;

import com.appsflyer.AppsFlyerLib;
import com.belmerix.speechify2.R;
import com.belmerix.speechify2.models.LibraryItem;
import com.belmerix.speechify2.models.Record;
import com.belmerix.speechify2.player.PlayerViewModel;
import com.belmerix.speechify2.screens.auth.AuthActivity;
import com.belmerix.speechify2.screens.auth.AuthViewModel;
import com.belmerix.speechify2.screens.onboarding.FirstNameEntryFragment;
import com.belmerix.speechify2.screens.onboarding.OnboardingStep;
import com.belmerix.speechify2.screens.scan.ScanViewModel;
import com.belmerix.speechify2.screens.scan.crop.CropFragment;
import com.belmerix.speechify2.screens.scan.edit.EditPagesFragment;
import com.belmerix.speechify2.screens.splash.SplashScreenActivity;
import com.belmerix.speechify2.screens.text.PasteTextActivity;
import com.belmerix.speechify2.screens.text.PasteTextViewModel;
import com.belmerix.speechify2.screens.zenveZo.ZenveZoActivity;
import com.belmerix.speechify2.screens.zenveZo.ZenveZoViewModel;
import com.belmerix.speechify2.screens.zenveZo.WebPageTextPreviewFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.snackbar.Snackbar;

import app.analytics.AnalyticsManager;
import app.analytics.DripManager;
import app.billing.Resource;
import app.databinding.ActivityAuthBinding;
import app.databinding.FragmentEditPagesBinding;
import app.databinding.FragmentTrialFirstActionBinding;
import app.databinding.FragmentWebPageTextPreviewBinding;
import app.editpages.PagesAdapter;
import app.home.AppearanceDialogFragment;
import app.home.RenameDialogFragment;
import app.home.TrialFirstActionFragment;
import app.listeners.SelectedImagesAdapter;
import app.onboarding.FragmentFirstNameEntryBinding;
import app.sections.DiffCallback;
import app.splash.ButtonClickHandler;
import app.text.TextHelpers;

import app.camera.y_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Observer that forwards LiveData updates to the screen selected by {@code kind}. */
public final class ObserverDispatcher implements Observer {

    /**
     * Selects the onChanged branch: 0 to 10 are matched explicitly, and any other value, in
     * practice 11, takes the default branch.
     */
    public final int kind;

    /**
     * The screen the branch works on; its runtime type must match kind, or the cast in onChanged
     * fails.
     */
    public final Object target;

    @Override
    public final void onChanged(Object p) {
        // Shared by the paste (9) and web (10) branches, which both report an imported document to
        // dripManager.
        DripManager.Event documentImported = DripManager.Event.USAGE_DOCUMENT_IMPORTED;
        switch (kind) {
            // Kind 0 passes the value unchanged to l on the target.
            case 0: ((y_2.a_2) target).l(p); return;
            case 1: {
                AuthActivity activity = (AuthActivity) target;
                // Only Success, Error and Loading are handled; any other Resource subtype leaves
                // the screen as it is.
                Resource resource = (Resource) p;
                if (resource instanceof Resource.Success) {
                    Toast.makeText(activity, R.string.sign_in_success_message, Toast.LENGTH_SHORT).show();
                    ((PlayerViewModel) activity.playerViewModel$delegate.getValue()).onUserSignedIn();
                    AuthViewModel model = activity.getViewModel();
                    boolean isSignUp = activity.isSignUp;
                    int authMethod = activity.getViewModel().authMethod;
                    String method;
                    // An authMethod of 0, or a null result from d_2.h, both become "unknown", so
                    // the signup event always carries a method string.
                    if (authMethod == 0 || (method = androidx.camera.core.d_2.h(authMethod)) == null) {
                        method = "unknown";
                    }
                    // identifyUser runs on every successful sign-in, and the signup event is
                    // tracked only after it, when isSignUp is true.
                    model.dripManager.identifyUser();
                    if (isSignUp) {
                        model.dripManager.track(DripManager.Event.USER_ACCOUNT_SIGNUP,
                                pd.n_2.n(new fk.f_2<>("method", method)));
                    }
                    // For example, isSignUp true sends af_complete_registration and false sends
                    // af_login.
                    String eventName = isSignUp ? "af_complete_registration" : "af_login";
                    AppsFlyerLib.getInstance().logEvent(model.context, eventName, gk.t_2.y_3);
                    Boolean signUp = isSignUp;
                    Map properties = pd.n_2.n(new fk.f_2<>("isSignUp", signUp));
                    // Sends an event whose name y.l_2.w builds from "android_" and
                    // "sign_in_completed", with isSignUp as its JSON property, and then writes the
                    // same properties to the debug log.
                    r3.a_2.a().i(y.l_2.w("android_", "sign_in_completed"), new JSONObject(properties));
                    Log.d("AnalyticsManagerLogging",
                            "track: eventName: sign_in_completed, properties : " + properties + " ");
                    // Only Success closes the activity, with RESULT_OK; Error and Loading keep it
                    // open.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else if (resource instanceof Resource.Error) {
                    // Shows the error's message and re-enables all three sign-in buttons so
                    // another attempt can start.
                    Toast.makeText(activity, resource.message, Toast.LENGTH_LONG).show();
                    ActivityAuthBinding binding = activity.binding;
                    ((Button) binding.providerButton).setEnabled(true);
                    ((Button) binding.otherProviderButton).setEnabled(true);
                    ((MaterialButton) binding.materialButton).setEnabled(true);
                } else if (resource instanceof Resource.Loading) {
                    ActivityAuthBinding binding = activity.binding;
                    int authMethod = activity.getViewModel().authMethod;
                    int mapping;
                    // authMethod 0 maps to -1, which reaches the final else and hides all three
                    // indicators; otherwise the enum switch table, indexed by d_2.d, gives the
                    // mapping.
                    if (authMethod == 0) {
                        mapping = -1;
                    } else {
                        mapping = AuthActivity.WhenMappings.$EnumSwitchMapping$0[androidx.camera.core.d_2.d(authMethod)];
                    }
                    // Mapping 1, 2 or 3 shows one indicator and leaves the other two as they were;
                    // for example, 2 makes only facebookLoading visible.
                    if (mapping == 1) {
                        View googleLoading = (LinearProgressIndicator) binding.googleLoading;
                        googleLoading.setVisibility(View.VISIBLE);
                    } else if (mapping == 2) {
                        View facebookLoading = (LinearProgressIndicator) binding.facebookLoading;
                        facebookLoading.setVisibility(View.VISIBLE);
                    } else if (mapping == 3) {
                        View emailLoading = (LinearProgressIndicator) binding.emailLoading;
                        emailLoading.setVisibility(View.VISIBLE);
                    } else {
                        View googleLoading = (LinearProgressIndicator) binding.googleLoading;
                        googleLoading.setVisibility(View.INVISIBLE);
                        View facebookLoading = (LinearProgressIndicator) binding.facebookLoading;
                        facebookLoading.setVisibility(View.INVISIBLE);
                        View emailLoading = (LinearProgressIndicator) binding.emailLoading;
                        emailLoading.setVisibility(View.INVISIBLE);
                    }
                }
                return;
            }
            case 2: {
                // Kind 2 ignores the value and moves the pager in binding.A to page 1.
                AppearanceDialogFragment fragment = (AppearanceDialogFragment) target;
                androidx.appcompat.widget.l_2 binding = fragment.binding;
                ((ViewPager2) binding.A).setCurrentItem(1);
                return;
            }
            case 3: {
                RenameDialogFragment fragment = (RenameDialogFragment) target;
                // The value must be a Record; its title replaces the text in edit field z.
                LibraryItem item = (Record) p;
                androidx.appcompat.widget.l_2 binding = fragment.binding;
                ((EditText) binding.z).setText(item.getTitle());
                return;
            }
            case 4: {
                TrialFirstActionFragment fragment = (TrialFirstActionFragment) target;
                Resource resource = (Resource) p;
                FragmentTrialFirstActionBinding binding = fragment.binding;
                View progressBar = (CircularProgressIndicator) binding.progressBar;
                // The spinner and the container are never visible together: while loading the
                // spinner shows and the container is GONE, otherwise the reverse.
                progressBar.setVisibility(resource.isLoading() ? View.VISIBLE : View.GONE);
                FragmentTrialFirstActionBinding containerBinding = fragment.binding;
                View containerView = (RelativeLayout) containerBinding.containerView;
                containerView.setVisibility(!resource.isLoading() ? View.VISIBLE : View.GONE);
                return;
            }
            case 5: {
                FirstNameEntryFragment fragment = (FirstNameEntryFragment) target;
                fk.f_2 pair = (fk.f_2) p;
                // The heading changes only while the current onboarding step is FIRST_NAME; values
                // that arrive at other steps are ignored.
                if (fragment.getViewModel().getCurrentStep().d() == OnboardingStep.FIRST_NAME) {
                    FragmentFirstNameEntryBinding binding = fragment.binding;
                    TextView heading = (TextView) binding.heading;
                    String string = fragment.getResources().getString(R.string.onboarding_screen_first_name_heading);
                    Context context = fragment.requireContext();
                    // The pair's components y_3 and z are each cast to fk.f_2 and passed with both
                    // colour resources to highlightText$default.
                    heading.setText(TextHelpers.highlightText$default(string, context, (fk.f_2) pair.y_3,
                            (fk.f_2) pair.z, false, R.color.muave3, R.color.electric250, 8));
                }
                return;
            }
            case 6: {
                CropFragment fragment = (CropFragment) target;
                List pages = (List) p;
                // Keeps only the selected pages and falls back to the full list when none is
                // selected; for example, A, B(selected), C shows just B, while no selection shows
                // A, B and C.
                ArrayList selectedPages = new ArrayList<>();
                Iterator iterator = pages.iterator();
                while (iterator.hasNext()) {
                    Object page = iterator.next();
                    if (((ScanViewModel.Page) page).selected) {
                        selectedPages.add(page);
                    }
                }
                List shownPages = !selectedPages.isEmpty() ? selectedPages : pages;
                SelectedImagesAdapter adapter = fragment.adapter;
                // The adapter's list is replaced in full and redrawn with notifyDataSetChanged,
                // with no per-item diff.
                adapter.items.clear();
                adapter.items.addAll(shownPages);
                adapter.notifyDataSetChanged();
                // With no selection and at least one item, item 0 is selected; with a selection
                // and no items, the selection resets to -1; otherwise selectedPosition is left as
                // it is.
                if (adapter.selectedPosition < 0 && adapter.items.size() > 0) {
                    adapter.select(0);
                } else if (adapter.selectedPosition >= 0 && adapter.items.size() == 0) {
                    adapter.select(-1);
                }
                // updateUi runs on every update, including an empty list.
                fragment.updateUi();
                return;
            }
            case 7: {
                EditPagesFragment fragment = (EditPagesFragment) target;
                List pages = (List) p;
                // For an empty list, g() is called on the fragment's NavController, and the method
                // still goes on to update the adapter below.
                if (pages == null || pages.isEmpty()) {
                    NavController controller = NavHostFragment.findNavController(fragment);
                    controller.g();
                }
                PagesAdapter adapter = fragment.adapter;
                List newPages = gk.q_2.G0(pages);
                // The diff compares the new pages with the adapter's current items, so it must be
                // computed before items is replaced; in the other order it would compare the list
                // with itself.
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallback<>(newPages,
                        adapter.items, 1));
                // Each page is rebuilt as a new Page with the same five fields, so adapter.items
                // holds its own objects; for example, three pages give three new Page instances.
                ArrayList<ScanViewModel.Page> copies = new ArrayList<>(gk.l_2.e0(newPages, 10));
                for (ScanViewModel.Page page : (ArrayList<ScanViewModel.Page>) newPages) {
                    String path = page.path;
                    Size imageSize = page.imageSize;
                    List cropPoints = page.cropPoints;
                    boolean selected = page.selected;
                    boolean edited = page.edited;
                    copies.add(new ScanViewModel.Page(path, imageSize, cropPoints, selected, edited));
                }
                adapter.items = copies;
                // Dispatched after items is set, so the notified positions refer to the new list.
                diffResult.dispatchUpdatesTo(adapter);
                ArrayList selectedPages = new ArrayList<>();
                Iterator iterator = pages.iterator();
                while (iterator.hasNext()) {
                    Object page = iterator.next();
                    if (((ScanViewModel.Page) page).selected) {
                        selectedPages.add(page);
                    }
                }
                // The selected count switches the action bars. For example, 2 selected pages show
                // selectionActions with the plural string for 2 and hide defaultActions, while 0
                // shows defaultActions again.
                int size = selectedPages.size();
                if (size > 0) {
                    FragmentEditPagesBinding binding = fragment.binding;
                    ((LinearLayout) binding.selectionActions).setVisibility(View.VISIBLE);
                    FragmentEditPagesBinding defaultBinding = fragment.binding;
                    ((LinearLayout) defaultBinding.defaultActions).setVisibility(View.GONE);
                    FragmentEditPagesBinding countBinding = fragment.binding;
                    ((TextView) countBinding.selectedCount)
                            .setText(fragment.requireContext().getResources()
                            .getQuantityString(R.plurals.fragment_edit_pages_selected, size, Integer.valueOf(size)));
                } else {
                    FragmentEditPagesBinding binding = fragment.binding;
                    ((LinearLayout) binding.selectionActions).setVisibility(View.GONE);
                    FragmentEditPagesBinding defaultBinding = fragment.binding;
                    ((LinearLayout) defaultBinding.defaultActions).setVisibility(View.VISIBLE);
                }
                return;
            }
            case 8: {
                SplashScreenActivity activity = (SplashScreenActivity) target;
                Boolean failed = (Boolean) p;
                // errorDialogShown is set before the dialog is shown; the dialog cannot be
                // cancelled, and its only action is a retry button handled by ButtonClickHandler
                // with this activity.
                if (y.l_2.j(failed, Boolean.TRUE)) {
                    activity.errorDialogShown = true;
                    new AlertDialog.Builder(activity).setCancelable(false)
                            .setTitle(R.string.anon_login_title_error)
                            .setMessage(R.string.anon_login_description_error)
                            .setPositiveButton(R.string.action_retry, new ButtonClickHandler(activity)).create().show();
                }
                return;
            }
            case 9: {
                PasteTextActivity activity = (PasteTextActivity) target;
                Long recordId = (Long) p;
                Intent intent = new Intent();
                // The record id goes back to the caller under "recordId" with RESULT_OK; the
                // tracking below still runs, because finish() only asks for the activity to close.
                intent.putExtra("recordId", recordId.longValue());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                PasteTextViewModel model = activity.getViewModel();
                Map properties = pd.n_2.n(new fk.f_2<>("type", "text"));
                AnalyticsManager analytics = AnalyticsManager.INSTANCE;
                // Sends paste_text_completed without properties and usage_document_imported with
                // type "text", then reports the same properties to dripManager.
                AnalyticsManager.track$default(analytics, "paste_text_completed", null, false, 6);
                AnalyticsManager.track$default(analytics, "usage_document_imported", properties, false, 4);
                model.dripManager.track(documentImported, properties);
                return;
            }
            case 10: {
                ZenveZoActivity activity = (ZenveZoActivity) target;
                Long recordId = (Long) p;
                ZenveZoViewModel model = activity.getViewModel();
                Map properties = pd.n_2.n(new fk.f_2<>("type", "web"));
                AnalyticsManager analytics = AnalyticsManager.INSTANCE;
                // Same events as the paste branch, with type "web", but here tracking happens
                // before the result is set and the activity finishes.
                AnalyticsManager.track$default(analytics, "web_import_finished", null, false, 6);
                AnalyticsManager.track$default(analytics, "usage_document_imported", properties, false, 4);
                model.dripManager.track(documentImported, properties);
                Intent intent = new Intent();
                intent.putExtra("recordId", recordId.longValue());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
            }
            default: {
                // Reached for kind 11, the WebPageTextPreviewFragment constructor.
                WebPageTextPreviewFragment fragment = (WebPageTextPreviewFragment) target;
                String message = (String) p;
                Map properties = pd.n_2.n(new fk.f_2<>("message", message));
                // Reports the message as the "message" property, logs it, and then shows the same
                // text in a long Snackbar on the container.
                r3.a_2.a().i(y.l_2.w("android_", "web_import_error_shown"), new JSONObject(properties));
                Log.d("AnalyticsManagerLogging",
                        "track: eventName: web_import_error_shown, properties : " + properties + " ");
                FragmentWebPageTextPreviewBinding binding = fragment.binding;
                Snackbar.make((LinearLayout) binding.container, message, Snackbar.LENGTH_LONG).show();
                return;
            }
        }

    }

    /**
     * Each constructor fixes kind for its target type, and the kinds do not follow declaration
     * order; for example, y_2.a_2 gets 0 and RenameDialogFragment gets 3.
     */
    public ObserverDispatcher(AuthActivity target) {
        kind = 1;
        this.target = target;
    }

    public ObserverDispatcher(FirstNameEntryFragment target) {
        kind = 5;
        this.target = target;
    }

    public ObserverDispatcher(CropFragment target) {
        kind = 6;
        this.target = target;
    }

    public ObserverDispatcher(EditPagesFragment target) {
        kind = 7;
        this.target = target;
    }

    public ObserverDispatcher(SplashScreenActivity target) {
        kind = 8;
        this.target = target;
    }

    public ObserverDispatcher(PasteTextActivity target) {
        kind = 9;
        this.target = target;
    }

    public ObserverDispatcher(ZenveZoActivity target) {
        kind = 10;
        this.target = target;
    }

    public ObserverDispatcher(WebPageTextPreviewFragment target) {
        kind = 11;
        this.target = target;
    }

    public ObserverDispatcher(y_2.a_2 target) {
        kind = 0;
        this.target = target;
    }

    public ObserverDispatcher(AppearanceDialogFragment target) {
        kind = 2;
        this.target = target;
    }

    public ObserverDispatcher(TrialFirstActionFragment target) {
        kind = 4;
        this.target = target;
    }

    public ObserverDispatcher(RenameDialogFragment target) {
        kind = 3;
        this.target = target;
    }

}
