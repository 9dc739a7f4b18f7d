/*
 * Handles the two buttons of the forgot-password screen, chosen by the action fixed at
 * construction: 0 starts a password reset, and any other value closes the screen.
 */
package app.auth.ui;

import android.app.Activity;
import android.view.View;

import androidx.lifecycle.ViewModelKt;

import com.belmerix.speechify2.screens.auth.ForgotPasswordActivity;
import com.belmerix.speechify2.screens.auth.ForgotPasswordViewModel;

import app.billing.AppCoroutines;
import app.billing.Resource;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ForgotPasswordClickListener implements View.OnClickListener {
	public final ForgotPasswordActivity activity;
	public final int action;

	public ForgotPasswordClickListener(ForgotPasswordActivity activityParam, int i) {
		action = i;
		activity = activityParam;
	}

	@Override
	public final void onClick(View view) {
		switch (action) {
			case 0: {
				ForgotPasswordActivity forgotPasswordActivity = activity;
				int Companion = ForgotPasswordActivity.NO_FLAGS;
				ForgotPasswordViewModel forgotPasswordViewModel = forgotPasswordActivity.getViewModel();
				// Loading is posted before the launch so observers show progress before the reset
				// coroutine posts its own result.
				forgotPasswordViewModel.getResetResult().postValue(new Resource.Loading<>());
				// The coroutine runs in the view model's scope, so it is cancelled if the view
				// model is cleared first.
				BuildersKt.launch(ViewModelKt.getViewModelScope(forgotPasswordViewModel), AppCoroutines.ioContext(),
						CoroutineStart.DEFAULT,
						(scope, continuation) -> ResetPasswordCoroutineKt.resetPassword(forgotPasswordViewModel, continuation));
				return;
			}

			default: {
				Activity forgotPasswordActivity = activity;
				int Companion = ForgotPasswordActivity.NO_FLAGS;
				forgotPasswordActivity.finish();
				return;
			}

		}
	}
}
