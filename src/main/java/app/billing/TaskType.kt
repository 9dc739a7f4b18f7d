/*
 * Gives each task kind a fixed priority number: DiscountOffer 4, DripLog 2 and every other kind 3.
 */
package app.billing

/**
 * Supported task types.
 */
enum class TaskType {
    PaymentReminder, ProcessPage, UpdatePage, ReminderTrigger,
    OnboardingReminder, AddDocumentReminder, ListenDocumentReminder,
    RemoteNotification, DripLog, DiscountOffer;

    /**
     * Priority of this task type.
     */
    val priority: Int
        get() = when (this) {
            // The when lists every constant with no else branch, so adding a constant fails
            // compilation until it is given a priority here.
            PaymentReminder,
            ProcessPage,
            UpdatePage,
            ReminderTrigger,
            OnboardingReminder,
            AddDocumentReminder,
            ListenDocumentReminder,
            RemoteNotification -> 3
            DripLog -> 2
            DiscountOffer -> 4
        }
}
