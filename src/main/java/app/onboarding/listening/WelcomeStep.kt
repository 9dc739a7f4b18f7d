/*
 * Builds a personalized onboarding script as an ordered list of chunks, each pairing display lines
 * that carry inline HTML tags with an audio source. The constructor arguments pick fixed variant
 * cards up front: one for the reading category, one per choice and one per material. A mutable
 * voice field, changed through updateVoice, is read every time getChunks builds a fresh list, so
 * chunks built after a voice change carry the new voice. getFullText and countWords both derive
 * their results from a new getChunks call rather than from stored text.
 */
package app.onboarding.listening

import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.Voice
import com.belmerix.speechify2.screens.onboarding.ChoiceOption
import com.belmerix.speechify2.screens.onboarding.ReadingCategory
import com.belmerix.speechify2.screens.onboarding.ReadingMaterial

/**
 * Only userName is kept as a property; the other three arguments are used only in the property
 * initializers below to choose the cards.
 */
class WelcomeStep(
    val userName: String,
    readingCategory: ReadingCategory,
    choices: List<ChoiceOption>,
    materials: List<ReadingMaterial>,
) : OnboardingScript {
    override fun getTitle(): String = "Welcome to Speechify"

    /**
     * A fixed value, not computed from the chunks, so it does not change with the number of
     * choices or materials.
     */
    override fun getDuration(): Long = 107999

    /**
     * Starts equal to getDefaultVoice, so a script that never gets updateVoice builds the same
     * chunks as one updated to Voice.Joey.
     */
    private var voice: Voice = Voice.Joey // default voice

    /**
     * Reports whether the voice actually changed: with the voice at Joey, passing Joey returns
     * false and passing any other voice returns true. The assignment runs in both cases.
     * Already-built chunk lists are not touched; only later getChunks calls see the new voice.
     */
    override fun updateVoice(newVoice: Voice): Boolean {
        val changed = voice != newVoice
        voice = newVoice
        return changed
    }

    override fun getDefaultVoice(): Voice = Voice.Joey

    /**
     * Counts space-separated pieces per line, markup included, so "<b>Welcome to Speechify,
     * Ann.</b>" counts as 4 (the tags stick to their neighbouring words). Two spaces in a row add
     * an empty piece to the count.
     */
    override fun countWords(): Int = getChunks().sumOf { it.value.sumOf { line -> line.split(" ").size } }

    /**
     * True for index 6 alone; every other index, negative ones included, gives false.
     */
    override fun isStepSkippable(index: Int) = index == 6

    /**
     * Like isStepSkippable, this matches one exact index, 7, and no range.
     */
    override fun isStepComplete(index: Int) = index == 7

    /**
     * Chosen once at construction; the when covers all three categories, and the voice is attached
     * only later by toChunk in getChunks.
     */
    private val audienceCard = when (readingCategory) {
        ReadingCategory.SCHOOL -> FallbackSupportedChunk(
            fallbackCacheId = R.raw.listening_experience_default_v4_school_part_8,
            value = "Listening to what you'd usually read makes things like finishing assignments, studying, and proofreading a breeze. " +
                "Not only does that mean better grades — it means more time to do the stuff you really love, like seeing friends or petting dogs.",
        )
        ReadingCategory.WORK -> FallbackSupportedChunk(
            fallbackCacheId = R.raw.listening_experience_default_v4_work_part_8,
            value = "Give up long hours at the office reading reports and emails. " +
                "Speechify lets you power through your PDFs, Gmail inbox, news articles, and documents so you can get back to doing what you love.",
        )
        ReadingCategory.LEISURE -> FallbackSupportedChunk(
            fallbackCacheId = R.raw.listening_experience_default_v4_leisure_part_8,
            value = "There's nothing like soaking up a good book or finding that next great piece of fan fiction." +
                "\nSpeechify is the perfect reading companion to bring life to any story — no matter where you find it.",
        )
    }

    /**
     * Maps the choices one-to-one in list order, so an empty list adds no chunks and a repeated
     * option adds the same card twice. For example, [OPTION2, OPTION4] yields two chunks right
     * after the audience card.
     */
    private val useCaseCards = choices.map { choice ->
        when (choice) {
            ChoiceOption.OPTION1 -> FallbackSupportedChunk(
                fallbackCacheId = R.raw.listening_experience_default_v4_0_part_9,
                value = "Wish you had more time in the day? Turn up the speed. Listen up to 9 times faster than the average reading speed and save yourself hours every week.",
            )
            ChoiceOption.OPTION2 -> FallbackSupportedChunk(
                fallbackCacheId = R.raw.listening_experience_default_v4_1_part_9,
                value = "Got a full plate? Fly through your reading list in no time — just sit back and let your ears do the work.",
            )
            ChoiceOption.OPTION3 -> FallbackSupportedChunk(
                fallbackCacheId = R.raw.listening_experience_default_v4_2_part_9,
                value = "You can retain more information when you engage multiple senses. Speechify lets you follow along with what you're hearing so you can see and listen at the same time.",
            )
            ChoiceOption.OPTION4 -> FallbackSupportedChunk(
                fallbackCacheId = R.raw.listening_experience_default_v4_3_part_9,
                value = "Speechify makes it easy to listen while you go for a walk, clean the house, hit the gym, or whatever else is on your to-do list.",
            )
        }
    }

    /**
     * Same one-to-one mapping as useCaseCards, over materials; these cards go after the extension
     * chunk, not next to the use-case cards.
     */
    private val sourceCards = materials.map { source ->
        when (source) {
            ReadingMaterial.EMAIL -> FallbackSupportedChunk(
                fallbackCacheId = R.raw.listening_experience_default_v4_emails_and_texts_part_11,
                value = "Did you hear that? That's the sound of Inbox Zero. " +
                    "Listen to your endless queue of emails while you drive, cook, or get ready for your day.",
            )
            ReadingMaterial.BUSINESS -> FallbackSupportedChunk(
                fallbackCacheId = R.raw.listening_experience_default_v4_business_docs_part_11,
                value = "Google Docs, Word files, and PDFs are easy to upload and even easier to listen to whether they're history essays or reports for work.",
            )
            ReadingMaterial.TEXTBOOKS -> FallbackSupportedChunk(
                fallbackCacheId = R.raw.listening_experience_default_v4_textbooks_part_11,
                value = "Struggling with your reading assignments? " +
                    "Listening helps you understand and remember more information — and consume it even faster than the average reading speed.",
            )
            ReadingMaterial.RESEARCH_PAPERS -> FallbackSupportedChunk(
                fallbackCacheId = R.raw.listening_experience_default_v4_research_papers_part_11,
                value = "Got a lot of heavy reading? Speechify makes tackling research papers and scholarly text a walk in the park.",
            )
            ReadingMaterial.NOVELS -> FallbackSupportedChunk(
                fallbackCacheId = R.raw.listening_experience_default_v4_novels_part_11,
                value = "Speechify makes those pages come to life. " +
                    "Now it's easy to keep up with the latest best sellers and never let book club sneak up on you again.",
            )
            ReadingMaterial.WEB_ARTICLES -> FallbackSupportedChunk(
                fallbackCacheId = R.raw.listening_experience_default_v4_web_articles_part_11,
                value = "Stay up to date on the latest news just as fast as they can publish it. " +
                    "You're always only one click away from any information on the web.",
            )
        }
    }

    /**
     * Unlike the other cards, the value here is a list of two entries, the attribution line and
     * the quoted review, kept as separate lines instead of one joined string.
     */
    private val testimonialCard = when (readingCategory) {
        ReadingCategory.SCHOOL -> FallbackSupportedChunk(
            fallbackCacheId = R.raw.listening_experience_default_v4_school_part_13,
            value = listOf(
                "Reader314 left a glowing review:",
                "\"Speechify has significantly improved my life, and I think if I had access to it earlier in my life I would've done so much better as a student.\"",
            ),
        )
        ReadingCategory.WORK -> FallbackSupportedChunk(
            fallbackCacheId = R.raw.listening_experience_default_v4_work_part_13,
            value = listOf(
                "LegalEagle42 gave this advice:",
                "\"I work a job that requires voluminous amounts of reading and writing. I highly recommend letting Speechify do some of the heavy lifting, you won't regret it.\"",
            ),
        )
        ReadingCategory.LEISURE -> FallbackSupportedChunk(
            fallbackCacheId = R.raw.listening_experience_default_v4_leisure_part_13,
            value = listOf(
                "Pageturner5 said:",
                "\"I love books! I've been paying for an Audible subscription but it gets so pricey. With this app I can listen to anything as long as I have the text for it, I can even take a picture of books I already have.\"",
            ),
        )
    }

    /**
     * Wraps each chunk in its own paragraph and joins that chunk's lines with line breaks, with
     * nothing between paragraphs; a chunk with lines "A" and "B" becomes "<p>A<br/>B</p>".
     */
    override fun getFullText(): String = getChunks().joinToString("") { chunk ->
        "<p>${chunk.value.joinToString("<br/>")}</p>"
    }

    /**
     * Builds a new list on each call, so the count and voices match the current state. There are
     * 14 single adds plus one chunk per choice and per material; with 2 choices and 1 material the
     * list holds 17 chunks.
     */
    override fun getChunks() = buildList {
        // This greeting is pinned to Voice.Joey and keeps it whatever updateVoice has set.
        add(
            OnboardingScriptChunk(
                listOf("<b>Welcome to Speechify, $userName.</b>"),
                ChunkSource.VoiceSource(Voice.Joey, R.raw.listening_experience_v4_part_0),
            ),
        )
        // Plays a raw resource with no voice argument, so changing the voice leaves this chunk
        // unaffected.
        add(
            OnboardingScriptChunk(
                listOf(
                    "<b>We're so glad you're here!</b>",
                    "Hi, I'm Simon, I'm one of our Premium voices.",
                    "Let's get a few questions answered before we get started. It'll only take a minute.",
                    "First, <b>choose your favorite listening voice.</b>",
                ),
                ChunkSource.RawSource(R.raw.listening_experience_v4_part_1),
            ),
        )

        // These four single-line chunks are voice samples, each using its own raw resource, and
        // none of them reads the voice field.
        add(
            OnboardingScriptChunk(
                listOf("How are you doing? My name is Harry."),
                ChunkSource.RawSource(R.raw.listening_experience_part_2),
            ),
        )
        add(
            OnboardingScriptChunk(
                listOf("Hi, I am a free voice on Speechify."),
                ChunkSource.RawSource(R.raw.listening_experience_part_3),
            ),
        )
        add(
            OnboardingScriptChunk(
                listOf("Hi, I'm Stephanie. It's lovely to meet you!"),
                ChunkSource.RawSource(R.raw.listening_experience_part_4),
            ),
        )
        add(
            OnboardingScriptChunk(
                listOf("Hey there. I'm Gwyneth Paltrow."),
                ChunkSource.RawSource(R.raw.listening_experience_part_5),
            ),
        )

        // From this chunk on, every VoiceSource reads the current voice field instead of a fixed
        // voice.
        add(
            OnboardingScriptChunk(
                listOf(
                    "Good choice! (But I guess I'm biased). You can select a new voice anytime.",
                    "Now, let's <b>choose your preferred listening speed.</b>",
                ),
                ChunkSource.VoiceSource(voice, R.raw.listening_experience_default_v4_part_6),
            ),
        )

        add(
            OnboardingScriptChunk(
                listOf("Faster reading speeds help you get through more information in less time. You can adjust your listening speed up or down whenever you like."),
                ChunkSource.VoiceSource(voice, R.raw.listening_experience_default_v4_part_7),
            ),
        )
        // toChunk gets the current voice at build time; the card itself stays as chosen at
        // construction.
        add(audienceCard.toChunk(voice))

        // Adds nothing when choices was empty, which moves every later chunk's position back by
        // the number of choices.
        addAll(
            useCaseCards.map {
                it.toChunk(voice)
            },
        )
        // Fixed chunk that sits between the use-case cards and the material cards whatever the
        // lists hold.
        add(
            OnboardingScriptChunk(
                listOf("And when you pair this app with our Chrome extension, you can listen to even more."),
                ChunkSource.VoiceSource(voice, R.raw.listening_experience_default_v4_part_10),
            ),
        )
        // Adds one chunk per material in the order given; an empty materials list leaves the
        // reviews chunk directly after the extension chunk.
        addAll(sourceCards.map { it.toChunk(voice) })
        add(
            OnboardingScriptChunk(
                listOf("<b>But don't just take it from us. Our users have given us over 40,000 5 star reviews!</b>"),
                ChunkSource.VoiceSource(voice, R.raw.listening_experience_default_v4_part_12),
            ),
        )
        // Always present, because readingCategory always picks one testimonial card.
        add(testimonialCard.toChunk(voice))
        add(
            OnboardingScriptChunk(
                listOf("Okay, now that you know a bit more about us, it's time to get started!"),
                ChunkSource.VoiceSource(voice, R.raw.listening_experience_default_v4_part_14),
            ),
        )
        // Last chunk of every list, so the script always ends on this prompt whatever the choices
        // and materials hold.
        add(
            OnboardingScriptChunk(
                listOf("Go <b>check out your library, add something you want to read</b>, and <b>start listening now.</b>"),
                ChunkSource.VoiceSource(voice, R.raw.listening_experience_default_v4_part_15),
            ),
        )
    }
}
