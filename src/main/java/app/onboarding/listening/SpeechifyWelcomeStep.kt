/*
 * Builds the ordered, narrated onboarding welcome script, pairing each block of display text with
 * a prerecorded raw audio resource. At construction, the reading category selects one header card
 * and one review card, and every chosen option and reading material becomes its own card.
 * getChunks places these cards between fixed lines each time it runs, using whatever voice
 * updateVoice last stored, so the list must be rebuilt after a voice change to reflect it. Word
 * counting and the paragraph-marked full text are both computed from a freshly built chunk list.
 */
package app.onboarding.listening

import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.Voice
import com.belmerix.speechify2.screens.onboarding.ChoiceOption
import com.belmerix.speechify2.screens.onboarding.ReadingCategory
import com.belmerix.speechify2.screens.onboarding.ReadingMaterial

/**
 * Onboarding listening script that welcomes the user, lets them pick a voice and speed, and then plays copy
 * tailored to their reading category, chosen goals and reading materials.
 */
class SpeechifyWelcomeStep(
  private val userName: String,
  category: ReadingCategory,
  choices: List<ChoiceOption>,
  materials: List<ReadingMaterial>,
) : OnboardingScript {

  /**
   * A constant that stays the same however many tip and use-case cards the constructor produced.
   */
  override fun getDuration() = 82999L
  /**
   * Readable from outside but changed only by updateVoice. It starts equal to getDefaultVoice.
   */
  var voice: Voice = Voice.Joey
    private set

  override fun getTitle(): String = "Welcome to Speechify"

  /**
   * Each header here is a single string built by concatenation, so these cards hold one line each
   * and pass no requiredOffsetAdjustment, unlike the two-line review cards.
   */
  private val headerCard = when (category) {
    ReadingCategory.SCHOOL -> FallbackSupportedChunk(
      "Listening to what you'd usually read makes things like finishing assignments," + " studying, and proofreading a breeze." + " Not only does that mean better grades \u2014" + " it means more time to do the stuff you really love, like seeing friends or petting dogs.",
      R.raw.listening_experience_default_v4_school_part_8,
    )

    ReadingCategory.WORK -> FallbackSupportedChunk(
      "Give up long hours at the office reading reports and emails." + " Speechify lets you power through your PDFs, Gmail inbox, news articles," + " and documents so you can get back to doing what you love.",
      R.raw.listening_experience_default_v4_work_part_8,
    )

    // The embedded newline stays inside one line, so getFullText emits it as a raw newline rather
    // than a br, and countWords treats "fiction." and "Speechify" around it as one token.
    ReadingCategory.LEISURE -> FallbackSupportedChunk(
      "There's nothing like soaking up a good book" + " or finding that next great piece of fan fiction.\n" + "Speechify is the perfect reading companion" + " to bring life to any story \u2014 no matter where you find it.",
      R.raw.listening_experience_default_v4_leisure_part_8,
    )
  }

  /**
   * Produces exactly one card per entry in choices, keeping duplicates and order. An empty choices
   * list contributes nothing to getChunks.
   */
  private val speedTipCards = choices.map { speedTipChoice ->
    when (speedTipChoice) {
      ChoiceOption.OPTION1 -> FallbackSupportedChunk(
        "Wish you had more time in the day?" + " Turn up the speed. Listen up to 9 times faster than the average reading speed" + " and save yourself hours every week.",
        R.raw.listening_experience_default_v4_0_part_9,
      )

      ChoiceOption.OPTION2 -> FallbackSupportedChunk(
        "Got a full plate? Fly through your reading list in no time" + " \u2014 just sit back and let your ears do the work.",
        R.raw.listening_experience_default_v4_1_part_9,
      )

      ChoiceOption.OPTION3 -> FallbackSupportedChunk(
        "You can retain more information" + " when you engage multiple senses." + " Speechify lets you follow along" + " with what you're hearing" + " so you can see and listen at the same time.",
        R.raw.listening_experience_default_v4_2_part_9,
      )

      ChoiceOption.OPTION4 -> FallbackSupportedChunk(
        "Speechify makes it easy to listen while you go for a walk," + " clean the house, hit the gym," + " or whatever else is on your to-do list.",
        R.raw.listening_experience_default_v4_3_part_9,
      )
    }
  }

  /**
   * One card per material in list order. Selecting all six materials adds six chunks.
   */
  private val useCaseCards = materials.map { material ->
    when (material) {
      ReadingMaterial.EMAIL -> FallbackSupportedChunk(
        "Did you hear that?" + " That's the sound of Inbox Zero." + " Listen to your endless queue of emails" + " while you drive, cook," + " or get ready for your day.",
        R.raw.listening_experience_default_v4_emails_and_texts_part_11,
      )

      ReadingMaterial.BUSINESS -> FallbackSupportedChunk(
        "Google Docs, Word files, and PDFs are easy to upload" + " and even easier to listen to" + " whether they're history essays or reports for work.",
        R.raw.listening_experience_default_v4_business_docs_part_11,
      )

      ReadingMaterial.TEXTBOOKS -> FallbackSupportedChunk(
        "Struggling with your reading assignments?" + " Listening helps you understand and remember more information" + " \u2014 and consume it even faster than the average reading speed.",
        R.raw.listening_experience_default_v4_textbooks_part_11,
      )

      ReadingMaterial.RESEARCH_PAPERS -> FallbackSupportedChunk(
        "Got a lot of heavy reading?" + " Speechify makes tackling research papers" + " and scholarly text" + " a walk in the park.",
        R.raw.listening_experience_default_v4_research_papers_part_11,
      )

      ReadingMaterial.NOVELS -> FallbackSupportedChunk(
        "Speechify makes those pages come to life." + " Now it's easy to keep up with the latest best sellers" + " and never let book club sneak up on you again.",
        R.raw.listening_experience_default_v4_novels_part_11,
      )

      ReadingMaterial.WEB_ARTICLES -> FallbackSupportedChunk(
        "Stay up to date on the latest news" + " just as fast as they can publish it." + " You're always only one click away" + " from any information on the web.",
        R.raw.listening_experience_default_v4_web_articles_part_11,
      )
    }
  }

  /**
   * Two-line cards, attribution first and quote second. Each passes an adjustment of 4 alongside
   * its audio resource.
   */
  private val reviewCard = when (category) {
    ReadingCategory.SCHOOL -> FallbackSupportedChunk(
      listOf(
        "StudyOwl58 left a glowing review:",
        "\"Speechify has significantly improved my life, and I think if I had access to it earlier in my life I would've done so much better as a student.\"",
      ),
      R.raw.listening_experience_default_v4_school_part_13,
      requiredOffsetAdjustment = 4,
    )

    ReadingCategory.WORK -> FallbackSupportedChunk(
      listOf(
        "OfficeReader17 gave this advice:",
        "\"I work a job that requires voluminous amounts of reading and writing. I highly recommend letting Speechify do some of the heavy lifting, you won't regret it.\"",
      ),
      R.raw.listening_experience_default_v4_work_part_13,
      requiredOffsetAdjustment = 4,
    )

    ReadingCategory.LEISURE -> FallbackSupportedChunk(
      listOf(
        "PageTurner42 said:",
        "\"I love books! I've been paying for an Audible subscription but it gets so pricey. With this app I can listen to anything as long as I have the text for it, I can even take a picture of books I already have.\"",
      ),
      R.raw.listening_experience_default_v4_leisure_part_13,
      requiredOffsetAdjustment = 4,
    )
  }

  /**
   * Rebuilt on every call. The count is 10 fixed chunks plus the number of choices plus the number
   * of materials, so one choice and one material give 12.
   */
  override fun getChunks(): List<OnboardingScriptChunk> {
    return buildList {
      // The greeting always uses Voice.Joey, so it does not follow updateVoice.
      add(

        OnboardingScriptChunk(

          listOf("<b>Welcome to Speechify, $userName.</b>"),

          ChunkSource.VoiceSource(Voice.Joey, R.raw.listening_experience_v4_part_0),

        ),

      )

      // Unlike every other chunk, this voice-choice prompt uses a RawSource with no voice
      // attached.
      add(

        OnboardingScriptChunk(

          listOf("First, <b>choose your favorite listening voice.</b>"),

          ChunkSource.RawSource(R.raw.listening_experience_v5_part_1),

        ),

      )

      // The first chunk tied to the current voice. It and every chunk after it pick up the last
      // value passed to updateVoice.
      add(

        OnboardingScriptChunk(

          listOf("Now, let's <b>choose your preferred listening speed.</b>"),

          ChunkSource.VoiceSource(voice, R.raw.listening_experience_default_v5_part_2),

        ),

      )

      add(

        OnboardingScriptChunk(

          listOf(

            "Faster reading speeds help you get through more information in less time." + " You can adjust your listening speed up or down whenever you like.",

          ),

          ChunkSource.VoiceSource(voice, R.raw.listening_experience_default_v4_part_7),

        ),

      )

      // The category header follows the speed explanation.
      add(headerCard.toChunk(voice))

      // Tip chunks appear in constructor choice order, each converted with the current voice.
      addAll(speedTipCards.map { it.toChunk(voice) })

      add(

        OnboardingScriptChunk(

          listOf(

            "And when you pair this app with our Chrome extension" + ", you can listen to even more.",

          ),

          ChunkSource.VoiceSource(voice, R.raw.listening_experience_default_v4_part_10),

        ),

      )

      // Use-case chunks follow the Chrome extension line in material order.
      addAll(useCaseCards.map { it.toChunk(voice) })

      add(

        OnboardingScriptChunk(

          listOf("<b>But don't just take it from us. Our users have given us over 40,000 5 star reviews!</b>"),

          ChunkSource.VoiceSource(voice, R.raw.listening_experience_default_v4_part_12),

        ),

      )

      // The review card follows its introduction, and two fixed closing chunks end the list.
      add(reviewCard.toChunk(voice))

      add(

        OnboardingScriptChunk(

          listOf("Okay, now that you know a bit more about us, it's time to get started!"),

          ChunkSource.VoiceSource(voice, R.raw.listening_experience_default_v4_part_14),

        ),

      )

      add(

        OnboardingScriptChunk(

          listOf("Go <b>check out your library, add something you want to read</b>, and <b>start listening now.</b>"),

          ChunkSource.VoiceSource(voice, R.raw.listening_experience_default_v4_part_15),

        ),

      )
    }
  }

  /**
   * The result compares the incoming voice with the stored one before overwriting it. Passing the
   * current voice returns false but still assigns it.
   */
  override fun updateVoice(voice: Voice) = (voice != this.voice).also {
    this.voice = voice
  }

  override fun getDefaultVoice() = Voice.Joey

  /**
   * True for step 2 only.
   */
  override fun isStepSkippable(step: Int) = step == 2

  /**
   * True for step 3 only. Any other value, such as 0 or 4, returns false.
   */
  override fun isStepComplete(step: Int) = step == 3

  /**
   * Sums the space-split piece counts of all lines, so "Did you hear that?" adds 4 and an empty
   * line adds 1.
   */
  override fun countWords(): Int = getChunks().fold(0) { acc, chunk ->
    acc + chunk.value.sumOf { it.split(" ").size }
  }

  /**
   * One p element per chunk, lines inside it joined by br, and paragraphs concatenated with no
   * separator.
   */
  override fun getFullText() = getChunks().joinToString("") { "<p>${it.value.joinToString("<br/>")}</p>" }
}
