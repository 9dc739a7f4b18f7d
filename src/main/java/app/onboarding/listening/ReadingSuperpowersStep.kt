/*
 * Builds the ordered list of narrated text chunks for one onboarding listening walkthrough, each
 * paired with a prerecorded raw audio resource. The constructor picks the header and review copy
 * from the reading category, and maps each chosen option and each reading material to one card.
 * All of these are fixed at construction. Each call to getChunks assembles the cards around shared
 * fixed lines and reads the current voice, so a voice set through updateVoice appears in every
 * list built afterwards. countWords and getFullText both derive their output from a fresh
 * getChunks call.
 */
package app.onboarding.listening

import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.Voice
import com.belmerix.speechify2.screens.onboarding.ChoiceOption
import com.belmerix.speechify2.screens.onboarding.ReadingCategory
import com.belmerix.speechify2.screens.onboarding.ReadingMaterial

/**
 * Onboarding listening script that greets the user, lets them pick a premium voice and speed, and then plays copy
 * tailored to their reading category, chosen goals and reading materials.
 */
class ReadingSuperpowersStep(
  private val userName: String,
  category: ReadingCategory,
  choices: List<ChoiceOption>,
  materials: List<ReadingMaterial>,
) : OnboardingScript {

  /**
   * Returned as a fixed value that does not change with the category, the number of choices or the
   * number of materials, so adding or removing cards leaves it as is.
   */
  override fun getDuration() = 80999L
  /**
   * Starts at Voice.Joey, the same value getDefaultVoice returns. Only updateVoice can change it,
   * and getChunks reads it on every call rather than once at construction.
   */
  var voice: Voice = Voice.Joey
    private set

  override fun getTitle(): String = "Reading Superpowers"

  /**
   * Chosen once from the category, and every branch is listed, so a new ReadingCategory value
   * makes this when fail to compile until a card is added. The card stores no voice and gets one
   * only when getChunks calls toChunk.
   */
  private val headerCard = when (category) {
    ReadingCategory.SCHOOL -> FallbackSupportedChunk(
      value = listOf(
        "You might as well claim the title of Valedictorian right now because you are going to learn so much better with Speechify. It's literally backed by science.",
        "Not only can you get better grades but with the extra time you save, you can get back to what you love and hang out with your friends.",
      ),
      fallbackCacheId = R.raw.listening_experience_default_v3_school_part_8,
      requiredOffsetAdjustment = 3,
    )
    ReadingCategory.WORK -> FallbackSupportedChunk(
      value = listOf(
        "Crushing it! That’s all your boss and colleagues will be able to say when you level up your productivity with Speechify!",
        "Extra productivity mean’s more money and more time. Spend them both exactly how you want.",
      ),
      fallbackCacheId = R.raw.listening_experience_default_v3_work_part_8,
      requiredOffsetAdjustment = 3,
    )
    ReadingCategory.LEISURE -> FallbackSupportedChunk(
      value = listOf(
        "There is nothing like soaking up a good book, or finding that next great piece of fan fiction.",
        "Speechify is the perfect reading companion to bring life to any story no matter where you find it.",
      ),
      fallbackCacheId = R.raw.listening_experience_default_v3_leisure_part_8,
      requiredOffsetAdjustment = 3,
    )
  }

  /**
   * One card per entry in choices, in the same order. An empty list adds no tips to the script,
   * and a repeated option, such as OPTION2 twice, plays the same card twice. Single-string cards
   * leave requiredOffsetAdjustment at its default.
   */
  private val speedTipCards = choices.map { speedTipChoice ->
    when (speedTipChoice) {
      ChoiceOption.OPTION1 -> FallbackSupportedChunk(
        "We all know time is valuable." +
          " With Speechify you can go up to 9 times faster than most people can read," +
          " saving hours and hours of reading a week.",
        R.raw.listening_experience_default_v3_0_part_9,
      )
      ChoiceOption.OPTION2 -> FallbackSupportedChunk(
        "With Speechify you will fly through your reading list." +
          " How will it feel to not be behind on reading?",
        R.raw.listening_experience_default_v3_1_part_9,
      )
      ChoiceOption.OPTION3 -> FallbackSupportedChunk(
        "Studies show that you retain more information" +
          " as you read by engaging multiple senses, sight and hearing.",
        R.raw.listening_experience_default_v3_2_part_9,
      )
      ChoiceOption.OPTION4 -> FallbackSupportedChunk(
        "I can free up your hands and get you time back to do everything else in your life that is on your to do list.",
        R.raw.listening_experience_default_v3_3_part_9,
      )
    }
  }

  /**
   * Mapped the same way as the tips, one card per material in list order, so choosing EMAIL then
   * NOVELS yields exactly two cards with the email card first.
   */
  private val useCaseCards = materials.map { material ->
    when (material) {
      ReadingMaterial.EMAIL -> FallbackSupportedChunk(
        "Do you hear that? It’s the sound of Inbox Zero." +
          " Listen to your seemingly never ending emails while you drive, cook or get ready for your day.",
        R.raw.listening_experience_default_v3_emails_and_texts_part_11,
      )
      ReadingMaterial.BUSINESS -> FallbackSupportedChunk(
        "Documents like Google Docs, Word files, and PDF’s are a breeze to listen to with Speechify.",
        R.raw.listening_experience_default_v3_business_docs_part_11,
      )
      ReadingMaterial.TEXTBOOKS -> FallbackSupportedChunk(
        "Struggling with your assigned readings?" +
          " Speechify helps you better understand and retain information and get through it faster.",
        R.raw.listening_experience_default_v3_textbooks_part_11,
      )
      ReadingMaterial.RESEARCH_PAPERS -> FallbackSupportedChunk(
        "Pushing the boundaries of human knowledge is hard," +
          " but reading complex research papers becomes so much easier with Speechify.",
        R.raw.listening_experience_default_v3_research_papers_part_11,
      )
      ReadingMaterial.NOVELS -> FallbackSupportedChunk(
        "I will delight your imagination as I read you stories.",
        R.raw.listening_experience_default_v3_novels_part_11,
      )
      ReadingMaterial.WEB_ARTICLES -> FallbackSupportedChunk(
        "Staying up to date on the latest information has never been easier." +
          " One click and you can listen to any information on the web.",
        R.raw.listening_experience_default_v3_web_articles_part_11,
      )
    }
  }

  /**
   * Keyed on category like headerCard. Each review has two lines, the attribution then the quote,
   * and carries an adjustment of 4 where the two-line headers carry 3.
   */
  private val reviewCard = when (category) {
    ReadingCategory.SCHOOL -> FallbackSupportedChunk(
      listOf(
        "StudyOwl58 left a glowing review:",
        "\"This has significantly improved my life, and I think if I had access to it earlier in my life I would’ve done so much better as a student.\"",
      ),
      R.raw.listening_experience_default_v3_school_part_13,
      requiredOffsetAdjustment = 4,
    )
    ReadingCategory.WORK -> FallbackSupportedChunk(
      listOf(
        "OfficeReader17 gave this advice:",
        "\"I work a job that requires voluminous amounts of reading and writing. I highly recommend letting Speechify do some of the heavy lifting, you won’t regret it.\"",
      ),
      R.raw.listening_experience_default_v3_work_part_13,
      requiredOffsetAdjustment = 4,
    )
    ReadingCategory.LEISURE -> FallbackSupportedChunk(
      listOf(
        "PageTurner42 said:",
        "\"I love books! I’ve been paying for an Audible subscription but it gets so pricey. With this app I can listen to anything as long as I have the text for it, I can even take a picture of books I already have.\"",
      ),
      R.raw.listening_experience_default_v3_leisure_part_13,
      requiredOffsetAdjustment = 4,
    )
  }

  /**
   * Builds a new list on each call with 10 fixed chunks plus one per choice plus one per material,
   * so two choices and three materials give 15 chunks.
   */
  override fun getChunks(): List<OnboardingScriptChunk> {
    return buildList {
      // The greeting names the user and is voiced by Voice.Joey rather than the current voice, so
      // it sounds the same after updateVoice.
      add(
        OnboardingScriptChunk(
          listOf("<b>Hello, $userName.</b>"),

          ChunkSource.VoiceSource(Voice.Joey, R.raw.listening_experience_v3_part_0),
        ),
      )
      // This line asks the listener to choose a voice, and like the greeting it stays on
      // Voice.Joey whatever updateVoice has set.
      add(
        OnboardingScriptChunk(
          listOf(
            "First <b>choose your favorite premium listening voice.</b>",
          ),
          ChunkSource.VoiceSource(Voice.Joey, R.raw.listening_experience_default_v6_part_1),
        ),
      )
      // From here on every chunk uses the current voice, so after updateVoice the next getChunks
      // call pairs these lines with the new voice.
      add(
        OnboardingScriptChunk(
          listOf(
            "Now <b>choose your best listening speed.</b>",
          ),
          ChunkSource.VoiceSource(voice, R.raw.listening_experience_default_v6_part_2),
        ),
      )
      add(
        OnboardingScriptChunk(
          listOf(
            "Faster reading speeds help you get through even more information in less time," +
              " and you can adjust your speed up or down whenever you want." +
              " Pretty cool huh?",
          ),
          ChunkSource.VoiceSource(voice, R.raw.listening_experience_default_v3_part_7),
        ),
      )
      // Converts the category header with the current voice. It sits after the speed explanation
      // and before the tips.
      add(headerCard.toChunk(voice))
      // Tips follow in the order of the choices passed to the constructor.
      addAll(speedTipCards.map { it.toChunk(voice) })
      add(
        OnboardingScriptChunk(
          listOf(
            "Using our app and Chrome extension, you can listen to just about anything.",
          ),
          ChunkSource.VoiceSource(voice, R.raw.listening_experience_default_v3_part_10),
        ),
      )
      // Use-case cards follow the line about the Chrome extension, in the order of the materials
      // list.
      addAll(useCaseCards.map { it.toChunk(voice) })
      add(
        OnboardingScriptChunk(
          listOf("<b>Our users rave about us with over 40,000 5 star reviews!</b>"),
          ChunkSource.VoiceSource(voice, R.raw.listening_experience_default_v3_part_12),
        ),
      )
      // The review card comes right after the line that introduces reviews, and two closing lines
      // then end the script.
      add(reviewCard.toChunk(voice))
      add(
        OnboardingScriptChunk(
          listOf(
            "It’s time for you to get your <b>reading superpowers!</b>",
          ),
          ChunkSource.VoiceSource(voice, R.raw.listening_experience_default_v3_part_14),
        ),
      )
      add(
        OnboardingScriptChunk(
          listOf(
            "Now that you've experienced a premium listening experience with Speechify," +
              " go <b>add to your library</b> and <b>start listening now!</b>",
          ),
          ChunkSource.VoiceSource(voice, R.raw.listening_experience_default_v3_part_15),
        ),
      )
    }
  }

  /**
   * Computes whether the voice actually changed before the assignment, and stores the new value
   * either way. With Joey current, updateVoice(Joey) returns false, while any other voice returns
   * true and changes later getChunks output.
   */
  override fun updateVoice(voice: Voice) = (voice != this.voice).also { this.voice = voice }

  override fun getDefaultVoice() = Voice.Joey

  /**
   * Only step 2 is skippable. Every other number, including negatives, returns false.
   */
  override fun isStepSkippable(step: Int) = step == 2

  /**
   * Only step 3 counts as complete, and the check does not read the voice or any of the cards.
   */
  override fun isStepComplete(step: Int) = step == 3

  /**
   * Counts space-separated tokens in every line of every chunk, so markup stays attached to words.
   * "Pretty cool huh?" counts as 3, and the greeting counts as 2 for a one-word name. Two spaces
   * in a row add an empty token, and an empty line still counts as 1.
   */
  override fun countWords(): Int = getChunks().fold(0) { acc, chunk ->
    acc + chunk.value.sumOf { it.split(" ").size }
  }

  /**
   * Wraps each chunk in one p element and joins its lines with br, with nothing between
   * paragraphs. A two-line review card becomes one paragraph with the attribution and the quote
   * separated by a single br.
   */
  override fun getFullText() = getChunks().joinToString("") { "<p>${it.value.joinToString("<br/>")}</p>" }
}
