/*
 * Supplies fixed built-in content: two Record entries and, for each, a ProcessedPage holding its
 * full text. A record and its page are tied only by sharing the same id string. The records are
 * grouped in records, while the pages are separate properties. Everything is built once, and the
 * same instances are handed to every caller, so a change made through any reference is seen by all
 * later readers.
 */
package app.storage

import app.localdb.ProcessedPage
import com.belmerix.speechify2.models.Record
import java.util.Date

/**
 * As a Kotlin object this is initialised on first access to any member, under JVM
 * class-initialisation locking, so each Date() below records that moment rather than a fixed time.
 */
object SeedRecords {
    /**
     * Record is made with its no-arg constructor and then filled in inside apply, which returns
     * the receiver; the fields are therefore settable after creation.
     */
    val storyRecord = Record().apply {
        // Matches the first two arguments of storyPage; changing only one side breaks the pairing
        // between record and page.
        id = "storyOfSam"
        title = "Sam's Story - Why I built ReadAloud"
        // These three literals are identical in both seed records, so the two differ only in id,
        // title and description.
        _type = "record"
        _recordType = "SCAN"
        _status = "success"
        // A preview ending in "..", cut mid-sentence. It is written separately from storyPage's
        // text and its opening wording differs from it, so edits to one never reach the other.
        description = "I’m the founder of ReadAloud. I’m dyslexic. Reading a sentence takes me the same amount of energy and brain power as most.."
    }

    val tutorialRecord = Record().apply {
        // Matches the first two arguments of tutorialPage.
        id = "tutorial"
        title = "Get the most out of ReadAloud"
        _type = "record"
        _recordType = "SCAN"
        _status = "success"
        // Copies the start of the second paragraph of tutorialPage's text up to "helps" and adds
        // "..", so rewording that paragraph leaves this preview out of step unless both are
        // edited.
        description = "Now that you’re here, why not learn how to get the most out of your new tools? This quick startup guide helps.."
    }

    /**
     * Holds story then tutorial in that order. listOf gives a read-only list, but its elements are
     * the same shared instances as storyRecord and tutorialRecord, and neither page is included.
     */
    val records = listOf(storyRecord, tutorialRecord)


    /**
     * Built positionally from the record id twice, a Date() taken when the object initialises, 0
     * and two nulls, with only parsedText passed by name. The text is a raw string with no
     * trimIndent, so every line break and trailing space is stored as written, such as the space
     * after "It was the best day of my life." Its lines start at column 0, so no source
     * indentation enters it. It ends without a line break because the closing quotes follow the
     * last sentence, and a "$" followed by a name or brace would still be read as a template.
     */
    val storyPage = ProcessedPage(
        "storyOfSam",
        "storyOfSam",
        Date(),
        0,
		null,
		null,
        parsedText = """Hi, I’m Sam Carter.
I am dyslexic.
Reading a sentence takes me the same amount of energy and brain power as most people take when solving a four digit long division math equation in their head.
I was diagnosed in 3rd grade. It was the best day of my life. 
Before that, I would pretend to read in elementary school.
I’d sit with the book open in front of me and pass my finger under the words so that people (my parents, teachers, friends, siblings) wouldn’t think I was dumb, or lazy.
Reading circles were terrifying.
One by one kids would read. And it would get closer to me.
My hands would start to sweat.
So I timed it just right. And right before it was my turn…
I’d go hide in the bathroom.
I did this every time.
The worst part was my dad. He was my hero.
The person I dreamed that one day I would grow up to be.
Everybody loved him. I LOVED him. I wanted him to be proud of me.
“Sam, why are you so lazy? Don’t you want to learn how to read?”
“I DO! CAN’T YOU SEE HOW HARD I’M TRYING?!” I bursted back at him, tears streaming down my face.
“No, I don’t. I spend 2 hours trying to teach you how to read every day. I bought every program. Stop fidgeting and pay attention, for once.”
“PAY ATTENTION?! I’m always paying attention.”
“You’re not. You don’t care. Even your sister can read and she is 6.”
“Because I TAUGHT HER! I didn’t want her to go through this too.
I know all the rules. Every rule. But when I apply it, it just… doesn’t work.” I use to dream about reading.
When I was young I wanted to be President, a Billionaire, and a Pop-Star. I knew that to be two of these things I had to be able to read. So I walked around everywhere with a book under my arm, and imagine that one day I’d be able to read it.
The book I wanted to read the most was Harry Potter.
But after the 20th time a librarian woke me up because I’d fallen asleep with my face berried in the third page of the book I gave up.
Luckily my Dad didn’t give up on me. He never gave up on me. Ever.
My Dad worked really hard when we were young. He almost never had time to eat dinner with us.
But he would come home early for this:
He’d sit on my bed. And in a slow, deep voice. He would read Harry Potter to me. My eyes would light up. 
I loved this so much.
When my Dad couldn’t make it home in time, he’d record himself reading Harry Potter on a cassette tape. I use to fall asleep listening to that cassette tape. Over and over and over, listening to my Dad’s voice.
I was double lucky because I also had my Mom (aka MotherHen). And she cares. And she is very good at research. 
One day, likely during the 1,000th time she searched, or in one of the 100 books she read on the topic she learned about “Dyslexia” she thought that maybe I had that. She got me tested. Turns out that is exactly what I had. That, and ADD.
When I learned I was Dyslexic, I took the deepest sigh you’ve ever heard a 9 year old give. “Finally!” I thought, “I’m not broken, I’m not dumb, and I am definitely NOT LAZY!”
“Great,” I thought, “now we know what the problem is called, let’s fix it!”
My Dad found the actual audiobook for Harry Potter and The Sorcerer’s Stone, narrated by Jim Dale. He got it for me.
I listen to it 22 times in a row.
Those first three pages I would fall asleep on in the library? I have them memorized. Along with the rest of the first chapter of the book. 13 years later.
I didn’t stop listening. I listen to every book in that series. Then Narnia, then Lord of the Rings, then Game of Thrones, Pillars of the Earth, Atlas Shrugged.
I never stopped listening.
I had a 20 ton boulder chained to my back that stopped me from being the person I wanted to be. Every sentence I read took ages. Now I had wings.
I started pushing my listening speed, from 1x to 1.25x, 1.5x, 2x, then 2.5x speed. Because the change was gradual I grew with it, and retained every word.
I listened while biking to school. When waiting for my mom to pick me up from practice. Before I fell asleep every night. When cleaning my room or walking outside. On the toilet.
I started finishing 2 audiobooks every week. 100 books a year. I’ve been going at this rate for 12 years. It takes no effort, and in fact, it’s the best part of my day.
There isn’t an audiobook for every book you get assigned in school. My high school summer reading book was “Marly and Me” and it did not have an audiobook. So the summer before high school I’d sit with my mom and her bed and she would read “Marly and Me” to me.
I was in special-ed class for one period every day throughout high school. I experimented a lot. And began using technology in a way no special ed teacher could have taught me. I took full responsibility for my own accommodations and education. I asked for help, and figured out how I learned best.
I also took almost every AP and Honors class offered by my school, and navigated through battles with administration and teachers who thought dyslexia is “a myth”. Later, I’ll go in depth into the tools I used throughout this time and how I did it. I also had some amazing teachers who were unfathomably supportive.
Through hard work (and convincing a lot teachers to give me exceptions) I got accepted to Brown University. One problem….I couldn’t read my summer reading book - there was no audiobook for this book.
In the same way, there are no audiobooks for most textbooks, most handouts, PDF’s, emails, and wikipedia pages one needs to read for school.
So, I sat next to my Mom on her bed. And she read my college summer reading book. But my Mom worked, and didn’t have time to read me the whole book.
The night before flying to Brown, to start college, I was only 2/3rds of the way through the book.
I had no other choice, I hacked an old text to speech computer system to read the remaining portion of the book over night into my iPhone and then listen to it on the plane.
It worked!
I taught myself to code on the side and improved the software further. I spent the next 4 years in college perfecting this system. Instead of slaving over a textbook while chained to my desk - I’d take 15 quick photos and then listen while eating breakfast or Longboarding to class.
I’d listen to the 100+ pages of reading assigned per week for my classes while on the train or on the bus. 
Today, millions of people have been able to function in school and society because of ReadAloud.
Remember, that above all else, your mission is to be who you needed most when you were growing up. At least, it’s mine.
In the rest of this book I will continue pursuing this mission by teaching you everything I know about how to overcome dyslexia and ADD.
Much love :heart: and would love your help along the way here,
If you think this app can help others please give it a five star review so others will find it. 
Sam
This is the first post in my challenge to write a book about Dyslexia. I’ll be posting 500 words of it every day during this month.
If you want to follow along while I write and have a conversation with me follow me @samcarter on instagram and YouTube.
Remember, ReadAloud is best when you challenge yourself to listen fast, so always try to increase your speed. Happy listening, you got this!""")

    /**
     * Same argument layout as storyPage. Blank lines between the numbered sections are stored as
     * empty lines, giving a double line break between paragraphs, while the closing lines after
     * section 4 are joined by single breaks. Typographic apostrophes and dashes are kept as typed
     * Unicode characters, since a raw string applies no escape processing.
     */
    val tutorialPage = ProcessedPage(
        "tutorial",
        "tutorial",
        Date(),
        0,
		null,
		null,
        parsedText = """Welcome to ReadAloud!

Now that you’re here, why not learn how to get the most out of your new tools? This quick startup guide helps you take full advantage of everything ReadAloud has to offer.

1. Set up your listening experience — ReadAloud lets you adjust your speed, voice, and language to find your perfect listening experience. Choose from over 30 of our high-quality, human-like AI voices in our Premium voice catalog, and over 20 different languages. And you can listen up to 9 times faster than the average reading speed to get through even more content in less time. Don’t like what you’re hearing? Change your settings anytime, even mid-listen.

2. Get the Chrome extension — Our free Chrome extension is the perfect complement to ReadAloud on your phone. Listen to even more content right from your desktop — including web articles, Google Docs, PDFs, email, and more. Listen to almost any website right in your browser without leaving the page, or add articles and PDFs to your library to listen to later. It’s a great way to get more done when you’re at your desk or in study mode.

3. Sync your account — Create a ReadAloud account to listen to any document in your library on any device. Sign in on your phone and your desktop, and your library automatically updates anytime you add something new. That makes it easy to save articles at your desk and listen to them on a jog, or start listening on your commute and finish it at your desk. Plus Premium users get access to all our upgraded tools on any device, so you get even more bang for your buck.

4. Make listening part of your routine — ReadAloud works wherever you read — whether it’s online or in a book, on your phone or at your desktop. Trade reading for listening to get more done in less time, multitask like a pro, and boost your comprehension and focus. ReadAloud fits right into your existing routine so you can get the most out of what you need to know, without the roadblocks that reading can put in your way.
If you’ve got feedback or suggestions about what we can do better, we love to hear from you.
Leave us a review, or send us a note at info@readaloud.example.
Thanks for joining us and happy listening!""")

}
