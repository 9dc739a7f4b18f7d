/*
 * Holds the reader's theme, font size and font as state flows. They start at LIGHT, SP20 and the
 * first font, and init replaces them with the values saved in SettingsStore preferences. Each
 * update method writes under the same key and format that init reads, and only then publishes the
 * new value.
 */
package app.billing

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import app.storage.SettingsStore
import com.belmerix.speechify2.R
import kotlinx.coroutines.flow.MutableStateFlow

class ReaderSettings(
    private val context: Context,
    private val speechifyPreferences: SettingsStore,
) {
    enum class ReadingTheme {
        SYSTEM, LIGHT, DARK, SEPIA,
    }

    enum class FontSize(val sizeSp: Int) {
        SP16(16),
        SP18(18),
        SP20(20),
        SP22(22),
        SP24(24),
    }

    data class Font(val name: String, val typeface: Typeface)

    /**
     * Every bundled font is loaded eagerly with a non-null assertion, so a missing font resource
     * fails construction. The Serif entry comes first and is the fallback.
     */
    val fonts = listOf(
        Font("Serif", Typeface.create("serif", Typeface.NORMAL)),
        Font("Avenir Next", ResourcesCompat.getFont(context, R.font.avenir_next_regular)!!),
        Font("Charter", ResourcesCompat.getFont(context, R.font.charter_regular)!!),
        Font("Georgia", ResourcesCompat.getFont(context, R.font.georgia_regular)!!),
        Font("Palatino", ResourcesCompat.getFont(context, R.font.palatino)!!),
        Font("San Francisco", ResourcesCompat.getFont(context, R.font.san_francisco_regular)!!),
        Font("Times New Roman", ResourcesCompat.getFont(context, R.font.times_new_roman)!!))

    val themeFlow = MutableStateFlow(ReadingTheme.LIGHT)
    val fontSizeFlow = MutableStateFlow(FontSize.SP20)
    val selectedFontFlow = MutableStateFlow(fonts.first())
    val fontsFlow = MutableStateFlow(fonts)

    init {
        /**
         * valueOf throws IllegalArgumentException for a stored name that matches no ReadingTheme
         * constant.
         */
        themeFlow.value = ReadingTheme.valueOf(
            speechifyPreferences.preferences.getString("READING_THEME", ReadingTheme.LIGHT.name)
                ?: ReadingTheme.LIGHT.name)
        val fontSizeId = speechifyPreferences.preferences.getInt("READING_FONT_SIZE", 20)
        /**
         * The stored int is a size in sp, not an ordinal: 22 maps to SP22, while an unlisted value
         * such as 19 falls back to SP20.
         */
        fontSizeFlow.value = FontSize.values().associateBy { it.sizeSp }[fontSizeId] ?: FontSize.SP20
        /**
         * The default "serif" matches no font name exactly, since the list uses "Serif". A fresh
         * install therefore falls through to fonts.first(), which is that same Serif entry.
         */
        val fontName = speechifyPreferences.preferences.getString("FONT_NAME", "serif") ?: "serif"
        selectedFontFlow.value = fonts.firstOrNull { it.name == fontName } ?: fonts.first()
    }

    /** True while the system is in night mode: the SYSTEM theme follows it. */
    val isSystemDark: Boolean
        get() = context.resources.configuration.uiMode and
            android.content.res.Configuration.UI_MODE_NIGHT_MASK == android.content.res.Configuration.UI_MODE_NIGHT_YES

    /** Stores a reading theme under the key init reads, then applies it. */
    fun updateTheme(theme: ReadingTheme) {
        speechifyPreferences.preferences.edit().putString("READING_THEME", theme.name).apply()
        themeFlow.value = theme
    }

    /** Stores a font size (in sp, as init reads it), then applies it. */
    fun updateFontSize(size: FontSize) {
        speechifyPreferences.preferences.edit().putInt("READING_FONT_SIZE", size.sizeSp).apply()
        fontSizeFlow.value = size
    }

    /** Stores the chosen font's name, then applies it. */
    fun updateFontName(font: Font) {
        speechifyPreferences.preferences.edit().putString("FONT_NAME", font.name).apply()
        selectedFontFlow.value = font
    }
}
