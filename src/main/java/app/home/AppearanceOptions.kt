package app.home

/**
 * The appearance page's choices as AppearanceFragment passes them to AppearanceViewModel and reads
 * them back (its theme and font-size observers): the four reading themes, and the two font-size
 * buttons (smaller, larger).
 */
const val THEME_DARK = 0
const val THEME_LIGHT = 1
const val THEME_SEPIA = 2
const val THEME_AS_SYSTEM = 3

/** The smaller-text button (and the state "at or below the default size"). */
const val FONT_MEDIUM = 0

/** The larger-text button (and the state "above the default size"). */
const val FONT_LARGE = 1
