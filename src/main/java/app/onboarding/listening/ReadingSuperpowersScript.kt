/*
 * Builds a personalised onboarding listening script from a user name, a reading category, chosen
 * options and reading materials. The category, choice and material text is picked once, at
 * construction, into FallbackSupportedChunk fields. getChunks then assembles a fresh ordered list
 * on every call and binds those fields, plus every chunk after the voice samples, to the voice
 * held at that moment. updateVoice changes that voice for later calls only. getFullText and
 * countWords both rebuild the list through getChunks.
 */
package app.onboarding.listening

import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.Voice
import com.belmerix.speechify2.screens.onboarding.ChoiceOption
import com.belmerix.speechify2.screens.onboarding.ReadingCategory
import com.belmerix.speechify2.screens.onboarding.ReadingMaterial

class ReadingSuperpowersScript(
  private val userName: String,
  private val readingCategory: ReadingCategory,
  private val choices: List<ChoiceOption>,
  private val materials: List<ReadingMaterial>
) : OnboardingScript {
  /**
   * Chosen once by category: every branch gives two lines, a category-specific resource and
   * adjustment 3, so a different category needs a new instance.
   */
  private val intro = when (readingCategory) {
    ReadingCategory.SCHOOL -> FallbackSupportedChunk(
      listOf(
        "You might as well claim the title of Valedictorian right now because you are going to learn so much better with Sonoread. It's literally backed by science.",
        "Not only can you get better grades but with the extra time you save, you can get back to what you love and hang out with your friends."
      ),
      R.raw.listening_experience_default_v3_school_part_8,
      3
    )

    ReadingCategory.WORK -> FallbackSupportedChunk(
      listOf(
        "Crushing it! That’s all your boss and colleagues will be able to say when you level up your productivity with Sonoread!",
        "Extra productivity mean’s more money and more time. Spend them both exactly how you want."
      ),
      R.raw.listening_experience_default_v3_work_part_8,
      3
    )

    ReadingCategory.LEISURE -> FallbackSupportedChunk(
      listOf(
        "There is nothing like soaking up a good book, or finding that next great piece of fan fiction.",
        "Sonoread is the perfect reading companion to bring life to any story no matter where you find it."
      ),
      R.raw.listening_experience_default_v3_leisure_part_8,
      3
    )
  }
  /**
   * One chunk per entry, in the order of choices; an empty list adds nothing, and a repeated
   * option repeats its chunk. The named arguments select the single-line constructor, which fixes
   * the adjustment at 3.
   */
  private val middleChunks = choices.map { choice ->
    when (choice) {
      ChoiceOption.OPTION1 -> FallbackSupportedChunk(
        value = "We all know time is valuable. With Sonoread you can go up to 9 times faster than most people can read, saving hours and hours of reading a week.",
        fallbackCacheId = R.raw.listening_experience_default_v3_0_part_9
      )
      ChoiceOption.OPTION2 -> FallbackSupportedChunk(
        value = "With Sonoread you will fly through your reading list. How will it feel to not be behind on reading?",
        fallbackCacheId = R.raw.listening_experience_default_v3_1_part_9
      )
      ChoiceOption.OPTION3 -> FallbackSupportedChunk(
        value = "Studies show that you retain more information as you read by engaging multiple senses, sight and hearing.",
        fallbackCacheId = R.raw.listening_experience_default_v3_2_part_9
      )
      ChoiceOption.OPTION4 -> FallbackSupportedChunk(
        value = "I can free up your hands and get you time back to do everything else in your life that is on your to do list.",
        fallbackCacheId = R.raw.listening_experience_default_v3_3_part_9
      )
    }
  }
  /**
   * Built the same way from materials: one single-line chunk per entry, with order kept and
   * duplicates repeated.
   */
  private val closingChunks: List<FallbackSupportedChunk> = materials.map { material ->
    when (material) {
      ReadingMaterial.EMAIL -> FallbackSupportedChunk(
        value = "Do you hear that? It’s the sound of Inbox Zero. Listen to your seemingly never ending emails while you drive, cook or get ready for your day.",
        fallbackCacheId = R.raw.listening_experience_default_v3_emails_and_texts_part_11
      )
      ReadingMaterial.BUSINESS -> FallbackSupportedChunk(
        value = "Documents like Google Docs, Word files, and PDF’s are a breeze to listen to with Sonoread.",
        fallbackCacheId = R.raw.listening_experience_default_v3_business_docs_part_11
      )
      ReadingMaterial.TEXTBOOKS -> FallbackSupportedChunk(
        value = "Struggling with your assigned readings? Sonoread helps you better understand and retain information and get through it faster.",
        fallbackCacheId = R.raw.listening_experience_default_v3_textbooks_part_11
      )
      ReadingMaterial.RESEARCH_PAPERS -> FallbackSupportedChunk(
        value = "Pushing the boundaries of human knowledge is hard, but reading complex research papers becomes so much easier with Sonoread.",
        fallbackCacheId = R.raw.listening_experience_default_v3_research_papers_part_11
      )
      ReadingMaterial.NOVELS -> FallbackSupportedChunk(
        value = "I will delight your imagination as I read you stories.",
        fallbackCacheId = R.raw.listening_experience_default_v3_novels_part_11
      )
      ReadingMaterial.WEB_ARTICLES -> FallbackSupportedChunk(
        value = "Staying up to date on the latest information has never been easier. One click and you can listen to any information on the web.",
        fallbackCacheId = R.raw.listening_experience_default_v3_web_articles_part_11
      )
    }
  }
  /**
   * Per-category review quote; unlike the intro, choice and material chunks, it uses adjustment 4,
   * which toChunk carries into the chunk.
   */
  private val outro: FallbackSupportedChunk = when (readingCategory) {
    ReadingCategory.SCHOOL -> FallbackSupportedChunk(
      value = listOf(
        "Reader41 left a glowing review:",
        "\"This has significantly improved my life, and I think if I had access to it earlier in my life I would’ve done so much better as a student.\""
      ),
      fallbackCacheId = R.raw.listening_experience_default_v3_school_part_13,
      requiredOffsetAdjustment = 4
    )

    ReadingCategory.WORK -> FallbackSupportedChunk(
      value = listOf(
        "Counsel17 gave this advice:",
        "\"I work a job that requires voluminous amounts of reading and writing. I highly recommend letting Sonoread do some of the heavy lifting, you won’t regret it.\""
      ),
      fallbackCacheId = R.raw.listening_experience_default_v3_work_part_13,
      requiredOffsetAdjustment = 4
    )

    ReadingCategory.LEISURE -> FallbackSupportedChunk(
      value = listOf(
        "Bookworm88 said:",
        "\"I love books! I’ve been paying for an Audible subscription but it gets so pricey. With this app I can listen to anything as long as I have the text for it, I can even take a picture of books I already have.\""
      ),
      fallbackCacheId = R.raw.listening_experience_default_v3_leisure_part_13,
      requiredOffsetAdjustment = 4
    )
  }

  /**
   * Starts at the default voice; getDefaultVoice returns a constant, so calling it here reads no
   * property that is not yet initialised.
   */
  private var voice: Voice = getDefaultVoice()

  override fun getTitle() = "Reading Superpowers"

  /**
   * A fixed value that does not grow with the number of choice or material chunks.
   */
  override fun getDuration() = 122999L

  /**
   * Builds a new list on each call. Its size is 15 plus choices.size plus materials.size, so two
   * choices and one material give 18 chunks.
   */
  override fun getChunks(): List<OnboardingScriptChunk> {
    return mutableListOf<OnboardingScriptChunk>().apply {
      // Welcome
      add(
        OnboardingScriptChunk(
          listOf("<b>Hello, $userName.</b>"),
          ChunkSource.VoiceSource(
            Voice.Joey,
            R.raw.listening_experience_v3_part_0
          )
        )
      )

      // A RawSource carries no voice, only the resource id.
      add(OnboardingScriptChunk(listOf("You are about to get reading superpowers with Sonoread!"), ChunkSource.RawSource(
        R.raw.listening_experience_v3_part_0_1)))

      // Choose a Voice
      add(
        OnboardingScriptChunk(
          value = listOf(
            "I'm Simon.",
            "I know you’re excited to use Sonoread so we’re gonna get you set up as quickly as possible. It will only take about a minute, so stick with us.",
            "First <b>choose your favorite premium listening voice.</b>",
            "Let me introduce some of my friends."
          ),
          scriptSource = ChunkSource.VoiceSource(
            Voice.Joey,
            R.raw.listening_experience_v3_part_1
          )
        )
      )
      // All four sample lines use RawSource, so each plays its own recording whatever voice is
      // selected.
      add(
        OnboardingScriptChunk(
          value = listOf("How are you doing? My name is Harry."),
          scriptSource = ChunkSource.RawSource(R.raw.listening_experience_part_2)
        )
      )
      add(
        OnboardingScriptChunk(
          value = listOf("Hi, I am a free voice on Sonoread."),
          scriptSource = ChunkSource.RawSource(R.raw.listening_experience_part_3)
        )
      )
      add(
        OnboardingScriptChunk(
          value = listOf("Hi, I'm Stephanie. It's lovely to meet you!"),
          scriptSource = ChunkSource.RawSource(R.raw.listening_experience_part_4)
        )
      )
      add(
        OnboardingScriptChunk(
          value = listOf("Hey there. I'm Gwyneth Paltrow."),
          scriptSource = ChunkSource.RawSource(R.raw.listening_experience_part_5)
        )
      )
      // First chunk bound to voice; from here to the end, every chunk uses the voice held when
      // getChunks runs.
      add(
        OnboardingScriptChunk(
          value = listOf("Thank you! I’m excited you picked me to bring life to the words on your screen.", "Now <b>choose your best listening speed.</b>"),
          scriptSource = ChunkSource.VoiceSource(
              voice,
              R.raw.listening_experience_default_v3_part_6)
        )
      )
      add(
        OnboardingScriptChunk(
          value = listOf("Faster reading speeds help you get through even more information in less time, and you can adjust your speed up or down whenever you want. Pretty cool huh?"),
          scriptSource = ChunkSource.VoiceSource(
              voice,
              R.raw.listening_experience_default_v3_part_7)
        )
      )

      // The category intro comes first, then one chunk per chosen option, all converted with the
      // current voice.
      add(intro.toChunk(voice))

      // Choose Contextual Part
      addAll(middleChunks.map { it.toChunk(voice) })

      // This shared line always separates the choice chunks from the material chunks, even when
      // either list is empty.
      add(OnboardingScriptChunk(listOf("Using our app and Chrome extension, you can listen to just about anything."), ChunkSource.VoiceSource(voice, R.raw.listening_experience_default_v3_part_10)))

      addAll(closingChunks.map { it.toChunk(voice) })

      // A review banner followed by the category outro, which is the only chunk built with
      // adjustment 4.
      add(OnboardingScriptChunk(listOf("<b>Our users rave about us with over 40,000 5 star reviews!</b>"), ChunkSource.VoiceSource(voice, R.raw.listening_experience_default_v3_part_12)))

      add(outro.toChunk(voice))

      // The last two chunks are the same for every category, choice and material.
      add(OnboardingScriptChunk(
        listOf(
          "It’s time for you to get your <b>reading superpowers!</b>"
        ),
        ChunkSource.VoiceSource(
            voice,
            R.raw.listening_experience_default_v3_part_14)))

      add(OnboardingScriptChunk(
        listOf(
          "Now that you've experienced a premium listening experience with Sonoread, go <b>add to your library</b> and <b>start listening now!</b>"
        ),
        ChunkSource.VoiceSource(
            voice,
            R.raw.listening_experience_default_v3_part_15)))
    }
  }

  /**
   * A constant, used both as the initial voice and as the interface's default.
   */
  override fun getDefaultVoice() = Voice.Joey

  /**
   * Stores the new voice even when it is unchanged and returns true only when it differed; on a
   * fresh instance, updateVoice(Voice.Joey) returns false. Lists already returned by getChunks
   * keep the voice they were built with.
   */
  override fun updateVoice(voice: Voice): Boolean {
    val changed = this.voice != voice
    this.voice = voice
    return changed
  }

  /**
   * Only step 7 is skippable and only step 8 counts as complete; both checks are fixed and ignore
   * how many chunks getChunks produces.
   */
  override fun isStepSkippable(step: Int) = step == 7

  override fun isStepComplete(step: Int) = step == 8

  /**
   * Counts space-separated tokens in every line of every chunk, markup included, so "Let me
   * introduce some of my friends." gives 6. It rebuilds the whole chunk list on each call.
   */
  override fun countWords() = getChunks().sumOf { chunk -> chunk.value.sumOf { it.split(" ").size } }

  /**
   * Concatenates each chunk's paragraph with no separator between paragraphs; the text does not
   * depend on the voice.
   */
  override fun getFullText() = getChunks().joinToString(separator = "", transform = ChunkHtmlFormatter)

  /**
   * A stateless singleton implementing the function type, so it can be passed directly as the
   * transform of joinToString.
   */
  object ChunkHtmlFormatter : (OnboardingScriptChunk) -> CharSequence {
    override
    fun invoke(p1: OnboardingScriptChunk): CharSequence {
      // Wraps the chunk's lines in one paragraph joined by <br/>: ["A", "B"] becomes
      // <p>A<br/>B</p>, and an empty list gives <p></p>.
      return "<p>${p1.value.joinToString(separator = "<br/>")}</p>"
    }
  }
}
