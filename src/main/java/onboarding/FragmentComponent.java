/*
 * Declares the injection method that fills a FeedbackDialogFragment's dependencies.
 */
package onboarding;

public interface FragmentComponent {
    void inject(FeedbackDialogFragment feedbackDialogFragment);
}
