package com.belmerix.speechify2.screens.home

import android.app.Application
import android.view.ContextThemeWrapper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import app.billing.ReaderSettings
import app.billing.ReaderSettings.FontSize
import app.billing.ReaderSettings.ReadingTheme
import app.billing.SingleLiveEvent
import app.di2.AppComponent
import app.di2.HiltApplicationBase
import app.home.FONT_LARGE
import app.home.FONT_MEDIUM
import app.home.THEME_AS_SYSTEM
import app.home.THEME_DARK
import app.home.THEME_LIGHT
import app.home.THEME_SEPIA
import com.belmerix.speechify2.R
import kotlinx.coroutines.flow.map

/**
 * The appearance dialog's state (the theme and size page, the font page), over the app's one
 * ReaderSettings, which the listen sheet observes too. Built by the default factory (the pages
 * take it with activityViewModels()), so it reads ReaderSettings from the app component.
 */
class AppearanceViewModel(application: Application) : AndroidViewModel(application) {

    val readerSettings: ReaderSettings =
        ((application as HiltApplicationBase).generatedComponent() as AppComponent).readerSettings.get()

    /** The dialog's page requests: the fonts row asks for the font page (1). */
    val appearanceState = SingleLiveEvent<Int>()

    /** The selected theme as one of the THEME_* values. */
    val theme: LiveData<Int> = readerSettings.themeFlow.map {
        when (it) {
            ReadingTheme.DARK -> THEME_DARK
            ReadingTheme.SEPIA -> THEME_SEPIA
            ReadingTheme.SYSTEM -> THEME_AS_SYSTEM
            ReadingTheme.LIGHT -> THEME_LIGHT
        }
    }.asLiveData()

    /** FONT_LARGE above the default size (20 sp), FONT_MEDIUM at or below it. */
    val fontSize: LiveData<Int> = readerSettings.fontSizeFlow
        .map { if (it.sizeSp > FontSize.SP20.sizeSp) FONT_LARGE else FONT_MEDIUM }.asLiveData()

    val fontsFlow: LiveData<MutableList<ReaderSettings.Font>> =
        readerSettings.fontsFlow.map { it.toMutableList() }.asLiveData()

    /** The font page's text colour: the theme's spTextColorOnPage. */
    val themeFlow: LiveData<ThemeStyle> = readerSettings.themeFlow.map { ThemeStyle(it, textColorOf(it)) }.asLiveData()

    /** The font page's text size in sp. */
    val fontSizeFlow: LiveData<Int> = readerSettings.fontSizeFlow.map { it.sizeSp }.asLiveData()

    data class ThemeStyle(val theme: ReadingTheme, val textColor: Int)

    fun onClickTheme(theme: Int) {
        readerSettings.updateTheme(
            when (theme) {
                THEME_DARK -> ReadingTheme.DARK
                THEME_SEPIA -> ReadingTheme.SEPIA
                THEME_AS_SYSTEM -> ReadingTheme.SYSTEM
                else -> ReadingTheme.LIGHT
            }
        )
    }

    /** One size step (2 sp) up for FONT_LARGE, down otherwise; nothing past the smallest or largest size. */
    fun onClickFontSize(button: Int) {
        val sizes = FontSize.values()
        val index = sizes.indexOf(readerSettings.fontSizeFlow.value) + if (button == FONT_LARGE) 1 else -1
        if (index in sizes.indices) readerSettings.updateFontSize(sizes[index])
    }

    /** The fonts row: show the font page. */
    fun onClickFonts() {
        appearanceState.setValue(1)
    }

    private fun textColorOf(theme: ReadingTheme): Int {
        val style = when (theme) {
            ReadingTheme.DARK -> R.style.Theme_Speechify_Dark
            ReadingTheme.SEPIA -> R.style.Theme_Speechify_Sepia
            ReadingTheme.SYSTEM -> if (readerSettings.isSystemDark) R.style.Theme_Speechify_Dark else R.style.Theme_Speechify
            ReadingTheme.LIGHT -> R.style.Theme_Speechify
        }
        val attrs = ContextThemeWrapper(getApplication(), style).obtainStyledAttributes(intArrayOf(R.attr.spTextColorOnPage))
        try {
            return attrs.getColor(0, 0)
        } finally {
            attrs.recycle()
        }
    }
}
