package app.auth.ui;

import android.app.Activity;
import android.view.View;

import cl.c0_2;

import com.belmerix.speechify2.screens.auth.ForgotPasswordActivity;
import com.belmerix.speechify2.screens.auth.ForgotPasswordViewModel;

import app.billing.AppCoroutines;
import app.billing.Resource;

import ed.m0_2;

/**
 * action 0 submits a password reset. Any other value just closes the screen.
 */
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
				// Loading is posted before the coroutine is launched, so observers see it first.
				// The coroutine receives only the view model, so any input comes from the view
				// model state.
				forgotPasswordViewModel.resetResult.j(new Resource.Loading<>());
				c0_2 viewModelScope = m0_2.m(forgotPasswordViewModel);
				AppCoroutines appCoroutines = AppCoroutines.instance;
				kotlinx.coroutines.a_2.f(viewModelScope, AppCoroutines.ioContext(), 0, new ResetPasswordCoroutine(forgotPasswordViewModel, null), 2, null);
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
