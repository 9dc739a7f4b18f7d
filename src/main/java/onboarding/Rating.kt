package onboarding

/** The answer given in the onboarding feedback dialog. */
enum class Rating {
    POSITIVE_RATING,
    NEGATIVE_RATING,
}
