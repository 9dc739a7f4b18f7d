/*
 * Describes each onboarding screen by its narration audio and heading text, and builds the
 * heading, optionally personalised with the user's name, plus the texts its narration can
 * highlight. getText and optionTextIds both read textResourceIds, so a step missing there fails in
 * all of them. LISTENING_EXPERIENCE is mapped in none of the resource getters, so reading any of
 * them for it throws.
 */
package com.belmerix.speechify2.screens.onboarding

import android.content.Context
import com.belmerix.speechify2.R

enum class OnboardingStep {
    INTRO_V3,
    INTRO_V4,
    INTRO_V3_PRIMING_EFFECT,
    INTRO_V4_PRIMING_EFFECT,
    READING_GOALS_1,
    READING_GOALS_2,
    READING_GOALS_3,
    FIRST_NAME,
    LISTENING_EXPERIENCE;

    /**
     * One raw narration resource per step; reading it for LISTENING_EXPERIENCE throws an
     * Exception.
     */
    val rawResourceIds: List<Int>
        get() =
            when (this) {
                INTRO_V3 -> listOf(R.raw.welcome_v3)
                INTRO_V4 -> listOf(R.raw.welcome_v4)
                INTRO_V3_PRIMING_EFFECT -> listOf(R.raw.welcome_v3_priming_effect)
                INTRO_V4_PRIMING_EFFECT -> listOf(R.raw.welcome_v4_priming_effect)
                READING_GOALS_1 -> listOf(R.raw.reading_goals_1)
                READING_GOALS_2 -> listOf(R.raw.reading_goals_2)
                READING_GOALS_3 -> listOf(R.raw.reading_goals_3)
                FIRST_NAME -> listOf(R.raw.first_name)
                else -> throw Exception("Invalid")
            }

    /**
     * The first element is the step's heading string, which getText and optionTextIds both depend
     * on; LISTENING_EXPERIENCE throws here too.
     */
    val textResourceIds: List<Int>
        get() =
            when (this) {
                INTRO_V3 -> listOf(R.string.welcome_text_v3)
                INTRO_V4 -> listOf(R.string.welcome_text_v4)
                INTRO_V3_PRIMING_EFFECT -> listOf(R.string.welcome_text_v3_priming_effect)
                INTRO_V4_PRIMING_EFFECT -> listOf(R.string.welcome_text_v4_priming_effect)
                READING_GOALS_1 -> listOf(R.string.onboarding_screen_2_heading)
                READING_GOALS_2 -> listOf(R.string.onboarding_screen_3_heading)
                READING_GOALS_3 -> listOf(R.string.onboarding_screen_4_heading)
                FIRST_NAME -> listOf(R.string.onboarding_screen_first_name_heading)
                else -> throw Exception("Invalid")
            }

    /**
     * Only READING_GOALS_1 and READING_GOALS_3 have name-formatted variants, and only when
     * personalized is true; every other case, including READING_GOALS_2 with personalized true,
     * falls back to the plain heading from textResourceIds.
     */
    fun getText(context: Context, username: String, personalized: Boolean): String {
        val text =
            if ((this == READING_GOALS_1 || this == READING_GOALS_3) && personalized) {
                val id =
                    when (this) {
                        INTRO_V3 -> R.string.welcome_text_v3
                        INTRO_V4 -> R.string.welcome_text_v4
                        INTRO_V3_PRIMING_EFFECT -> R.raw.welcome_v3_priming_effect
                        INTRO_V4_PRIMING_EFFECT -> R.raw.welcome_v4_priming_effect
                        READING_GOALS_1 -> R.string.onboarding_screen_2_heading_username
                        READING_GOALS_2 -> R.string.onboarding_screen_3_heading
                        READING_GOALS_3 -> R.string.onboarding_screen_4_heading_username
                        FIRST_NAME -> R.string.onboarding_screen_first_name_heading
                        else -> throw Exception("Invalid")
                    }
                // getString substitutes the username into the chosen resource's format arguments,
                // e.g. READING_GOALS_3 with personalized true formats
                // onboarding_screen_4_heading_username.
                context.getString(id, username)
            } else {
                // Unpersonalised path: the step's first and only text id, returned with no
                // formatting.
                context.getString(this.textResourceIds.first())
            }
        return text
    }

    /**
     * The texts a step's narration can highlight, in the order its narrated parts play: the
     * question first, then the options shown under it.
     */
    val optionTextIds: List<Int>
        get() = textResourceIds + when (this) {
            // READING_GOALS_1 yields four ids (heading, then school, work, leisure) and
            // READING_GOALS_3 yields seven; steps without options yield only their heading id.
            READING_GOALS_1 -> listOf(R.string.onboarding_option_school, R.string.onboarding_option_work, R.string.onboarding_option_leisure)
            READING_GOALS_2 -> listOf(R.string.onboarding_goal_option_1, R.string.onboarding_goal_option_2, R.string.onboarding_goal_option_3, R.string.onboarding_goal_option_4)
            READING_GOALS_3 -> listOf(R.string.onboarding_material_textbooks, R.string.onboarding_material_business, R.string.onboarding_material_email, R.string.onboarding_material_research_papers, R.string.onboarding_material_novels, R.string.onboarding_material_web_articles)
            else -> emptyList()
        }

    /**
     * True for the four welcome variants, with or without the priming effect; question steps and
     * LISTENING_EXPERIENCE give false.
     */
    val isIntro: Boolean
        get() =
            this == INTRO_V3 ||
                this == INTRO_V4 ||
                this == INTRO_V3_PRIMING_EFFECT ||
                this == INTRO_V4_PRIMING_EFFECT
}
