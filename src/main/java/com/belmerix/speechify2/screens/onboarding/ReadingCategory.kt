/*
 * Three reading categories, each sent by one option of the first reading-goals screen.
 */
package com.belmerix.speechify2.screens.onboarding

enum class ReadingCategory {
    SCHOOL,
    WORK,
    LEISURE
}
