/*
 * Four ordered option constants that carry no data or behaviour of their own.
 */
package com.belmerix.speechify2.screens.onboarding

enum class ChoiceOption {
    OPTION1,
    OPTION2,
    OPTION3,
    OPTION4
}
