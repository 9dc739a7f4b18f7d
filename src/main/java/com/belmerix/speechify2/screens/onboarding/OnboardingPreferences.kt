/*
 * Persists onboarding answers as strings in one private SharedPreferences file, keyed by each
 * PreferenceKey constant's name.
 */
package com.belmerix.speechify2.screens.onboarding

import android.content.Context
import android.content.SharedPreferences

class OnboardingPreferences(context: Context) {

    enum class PreferenceKey {
        SELECTED_AUDIENCE,
        SELECTED_READING_GOALS,
        SELECTED_READING_PREFERENCES,
        FIRST_NAME,
    }

    val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences("OnboardingPreferences", Context.MODE_PRIVATE)

    fun getFirstName(): String = preferences.getString(
        PreferenceKey.FIRST_NAME.name,
        null,
    ) ?: ""

    fun savePreference(key: PreferenceKey, value: String?) {
        // apply() writes in the background, and a null value removes the key instead of storing
        // it.
        preferences.edit().putString(key.name, value).apply()
    }
}
