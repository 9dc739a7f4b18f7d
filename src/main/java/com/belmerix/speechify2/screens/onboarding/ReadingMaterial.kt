/*
 * Six kinds of reading material a user can say they read.
 */
package com.belmerix.speechify2.screens.onboarding

enum class ReadingMaterial {
    EMAIL,
    BUSINESS,
    TEXTBOOKS,
    RESEARCH_PAPERS,
    NOVELS,
    WEB_ARTICLES
}
