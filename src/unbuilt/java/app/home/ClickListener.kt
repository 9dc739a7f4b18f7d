/*
 * One View.OnClickListener class serves seven unrelated screens. Each public constructor tags its
 * target with a fixed kind number. onClick switches on that number, casts the target back to the
 * matching type and runs that screen's click action. The primary constructor is private, so kind
 * and target type always agree and the casts hold.
 */
package app.home

import adapters.ItemsAdapter.AddItemViewHolder
import android.view.View
import android.webkit.WebView
import com.belmerix.speechify2.screens.onboarding.FirstNameEntryFragment
import com.belmerix.speechify2.screens.onboarding.WelcomeFragment
import com.google.android.material.textfield.TextInputEditText
import databinding.LinkPreviewBinding
import extensions.hideKeyboard
import io.intercom.android.sdk.activities.IntercomCarouselActivity

class ClickListener private constructor(
    val kind: Int,
    val target: Any,
) : View.OnClickListener {
    constructor(activity: IntercomCarouselActivity) : this(6, activity)

    constructor(binding: LinkPreviewBinding) : this(5, binding)

    constructor(holder: AddItemViewHolder) : this(4, holder)

    constructor(fragment: WelcomeFragment) : this(3, fragment)

    constructor(fragment: FirstNameEntryFragment) : this(2, fragment)

    constructor(sheet: VoiceSettingsBottomSheet) : this(1, sheet)

    constructor(dialog: SpeedSettingsDialog) : this(0, dialog)

    override fun onClick(view: View?) {
        // Kind 6 is handled by else. No other value reaches it, because only the seven
        // constructors set kind.
        when (kind) {
            0 -> {
                val fragment = target as SpeedSettingsDialog
                // The speed is pushed only when one was chosen, together with the dialog's
                // isTracking flag. h() runs in either case.
                fragment.savedSpeed?.let {
                    fragment.sharedViewModel.updateSpeed(it, fragment.isTracking)
                }
                fragment.h()
            }

            1 -> {
                val sheet = target as VoiceSettingsBottomSheet
                // The voice update is skipped when no voice is selected. h() and the media player
                // release still run.
                sheet.selectedVoice?.let {
                    sheet.sharedViewModel.updateVoice(it, sheet.fromUser)
                }

                sheet.h()

                val settingsAdapter = sheet.binding.recyclerView.adapter as VoiceSettingsBottomSheet.SettingsAdapter
                // The adapter's media player is released after h(). A null player is skipped.
                settingsAdapter.mediaPlayer?.release()
            }

            2 -> {
                val fragment = target as FirstNameEntryFragment
                val firstNameEditText: TextInputEditText = fragment.binding.etFirstName
                firstNameEditText.hideKeyboard()

                // Null text becomes an empty string, so setFirstName always receives a non-null
                // value.
                fragment.viewModel.setFirstName(firstNameEditText.text?.toString().orEmpty())
            }

            3 -> {
                val fragment = target as WelcomeFragment
                fragment.viewModel.onContinue()
            }

            4 -> {
                val holder = target as AddItemViewHolder
                holder.listener.onAddItemClick()
            }

            5 -> {
                val binding = target as LinkPreviewBinding

                val webView: WebView = binding.webView
                // This only steps back within the web view's own history. When there is no
                // history, the click does nothing.
                if (webView.canGoBack()) {
                    webView.goBack()
                }
            }

            else -> {
                val activity = target as IntercomCarouselActivity
                IntercomCarouselActivity.s(activity, view)
            }
        }
    }
}
