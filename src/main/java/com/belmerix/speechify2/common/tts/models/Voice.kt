/*
 * Describes every text-to-speech voice the app can offer and turns them into one ordered list for
 * selection, lookup and sending to the server. Built-in voices are singleton objects of the sealed
 * Voice class, Wavenet voices extend GoogleWavenetVoice, and LocalVoice wraps a voice installed on
 * the device. Derived properties such as accent, flag, engine, languageCode and previewAssetPath
 * are computed on each access from locale, name and subtype, so none of them holds state. The
 * companion reads the device voices from a TextToSpeech instance, keeps offline en-US and en-GB
 * voices of at least normal quality, and places them between the featured and the Wavenet voices.
 * Each voice is Parcelable; singletons write only a marker int so that reading one back returns
 * the same object.
 */
package com.belmerix.speechify2.common.tts.models

import com.amplitude.api.Amplitude
import android.os.Parcel
import android.os.Parcelable
import android.speech.tts.TextToSpeech
import androidx.annotation.Keep
import app.camera.AnalyticsLogger
import app.camera.LogUtils
import com.belmerix.speechify2.R
import app.encoding.TransportUtils
import app.sections.Identifiable
import java.util.Locale
import java.util.regex.Pattern

/**
 * Base of all voices; locale and gender are open so that GoogleWavenetVoice and LocalVoice can
 * supply their own values. isBeta is set only by the featured voices.
 */
sealed class Voice(
    open val locale: Locale = Locale.US,
    open val gender: Gender,
    val isBeta: Boolean = false
) : Identifiable, Parcelable {

    /**
     * When sending voice to the server, use this name rather than this::class.simpleName
     */
    open val serverName: String
        get() = name

    /**
     * This supports any of the built-in voices.
     */
    open val name: String
        get() = this::class.simpleName!!

    /**
     * Text shown to the user; subclasses that override it still keep name for lookups. For
     * example, Joanna displays "Emma" but getVoice and serverName still use "Joanna".
     */
    open val displayName: String
        get() = this.name

    /**
     * Built from name, not displayName, plus the extension chosen by previewExt. For example,
     * Joanna gives "audio/Joanna.mp3" and Astrid gives "audio/Astrid.ogg". GoogleWavenetVoice
     * replaces this with its own path.
     */
    open val previewAssetPath: String
        get() = "audio/${this.name}.$previewExt"

    /**
     * Identity for Identifiable is the same string as name, so two voices with the same name share
     * an identity. For a LocalVoice this is the platform voice name.
     */
    override val identity: String
        get() = name

    /**
     * Every voice counts as premium unless it overrides this; only LocalVoice returns false.
     */
    open val isPremium: Boolean
        get() = true

    /**
     * Compared by equality, so only the two featured singletons match; any LocalVoice or Wavenet
     * voice gives false.
     */
    val isFeatured: Boolean
        get() = this == Gwyneth || this == Narrator

    /**
     * Checked in order: a fixed set of built-in singletons gives "neural", the two featured voices
     * give "resemble", any GoogleWavenetVoice subclass gives "google", and everything else gives
     * "standard". For example, Olivia gives "neural" but Russell, also en-AU, gives "standard".
     * LocalVoice falls into "standard".
     */
    val engine: String
        get() = if (this is Joanna ||
            this is Salli ||
            this is Matthew ||
            this is Joey ||
            this is Amy ||
            this is Brian ||
            this is Lupe ||
            this is Olivia ||
            this is Camila
        ) {
            "neural"
        } else if (this is Gwyneth || this == Narrator) {
            "resemble"
        } else if (this is GoogleWavenetVoice) {
            "google"
        } else {
            "standard"
        }

    /**
     * Chosen only from locale.country, except that the US branch also checks the language.
     * Countries not listed return UNKNOWN. The companion drops device voices whose accent is
     * UNKNOWN, so this table also decides which local voices are offered.
     */
    val accent: String
        get() = when (locale.country) {
            // Locale.US.country is "US". A locale such as Locale("es", "US") reaches this branch,
            // so Lupe, Miguel and Enrique get "Spanish" rather than an English accent.
            Locale.US.country -> {
                // Only the language separates Spanish from English here; a "US" locale in any
                // other language still gives "English - US".
                if (locale.language == "es") {
                    "Spanish"
                } else {
                    "English - US"
                }
            }

            "GB", "AU" -> "English - UK"

            "MX" -> "Mexican Spanish"

            "ES" -> "Spanish - Spain"

            "IT" -> "Italian"

            "DE" -> "German"

            "FR", "CA" -> "French"

            "IN" -> "Indian"

            "RU" -> "Russian"

            "CN" -> "Chinese - Mandarin"

            "EG" -> "Arabic"

            "KR" -> "Korean"

            "DK" -> "Danish"

            "NL" -> "Dutch"

            "JP" -> "Japanese"

            "PL" -> "Polish"

            "PT", "BR" -> "Portuguese"

            "SE" -> "Swedish"

            "TR" -> "Turkish"

            "NO" -> "Norwegian"

            else -> UNKNOWN
        }

    // Featured US voices show their own picture instead of a flag
    val flag: Int
        get() = when (locale.country) {
            // The US branch is split three ways: Spanish-language voices get the Spanish flag, the
            // two featured voices get their own images, and the remaining US voices get the US
            // flag.
            Locale.US.country -> {
                if (locale.language == "es") {
                    // es-US voices reuse the Spain flag, the same drawable that the "ES" country
                    // case below uses.
                    R.drawable.flag_es
                } else if (this is Gwyneth) {
                    // Tested with `is`, so this applies only to the Gwyneth singleton, whose
                    // locale defaults to Locale.US.
                    R.drawable.gwyneth
                } else if (this is Narrator) {
                    R.drawable.narrator_image
                } else {
                    // Mary, Nate, Joanna, Salli, Matthew, Joey and any en-US LocalVoice end up
                    // here.
                    R.drawable.flag_us
                }
            }

            "GB" -> R.drawable.flag_gb

            "AU" -> R.drawable.flag_au

            "MX" -> R.drawable.flag_mx

            "ES" -> R.drawable.flag_es

            "IT" -> R.drawable.flag_it

            "DE" -> R.drawable.flag_de

            "FR" -> R.drawable.flag_fr

            "CA" -> R.drawable.flag_ca

            "IN" -> R.drawable.flag_in

            "BR" -> R.drawable.flag_br

            "RU" -> R.drawable.flag_ru

            "CN" -> R.drawable.flag_cn

            "AR" -> R.drawable.flag_ar

            "EG" -> R.drawable.flag_eg

            "KR" -> R.drawable.flag_kr

            "DK" -> R.drawable.flag_dk

            "NL" -> R.drawable.flag_nl

            "JP" -> R.drawable.flag_jp

            "PL" -> R.drawable.flag_pl

            "PT" -> R.drawable.flag_pt

            "SE" -> R.drawable.flag_se

            "TR" -> R.drawable.flag_tr

            "NO" -> R.drawable.flag_no

            else -> R.drawable.flag_us
        }

    /**
     * Joins language and country with a hyphen. For example, Locale("de", "DE") gives "de-DE" and
     * Liv's Locale("nb", "NO") gives "nb-NO". GoogleWavenetVoice.name appends this value.
     */
    val languageCode: String
        get() = "${locale.language}-${locale.country}"

    /**
     * The singleton Parcelable pattern used by every built-in object below: writeToParcel writes
     * the int 1, and CREATOR reads that int and returns the existing object. Object identity
     * survives a parcel round trip, so == comparisons such as isFeatured and previewExt keep
     * working on restored voices.
     */
    @Keep
    object Joanna : Voice(gender = Gender.Female), Parcelable {
        /**
         * The value is only a marker; it has to be written so that createFromParcel has exactly
         * one int to consume, keeping the parcel position right for whatever was written after
         * this voice.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Joanna> = object : Parcelable.Creator<Joanna> {
            override fun createFromParcel(parcel: Parcel): Joanna {
                // Consumes the marker written by writeToParcel; the value is ignored, but skipping
                // this read would shift every later read in the same parcel.
                parcel.readInt()
                return Joanna
            }

            // Array element type is the singleton's own class, as the Parcelable.Creator contract
            // requires.
            override fun newArray(size: Int) = arrayOfNulls<Joanna?>(size)
        }

        /**
         * Only the shown text changes; name, serverName, identity and previewAssetPath still use
         * "Joanna".
         */
        override val displayName: String
            get() = "Emma"
    }

    @Keep
    object Salli : Voice(gender = Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Salli> = object : Parcelable.Creator<Salli> {
            override fun createFromParcel(parcel: Parcel): Salli {
                parcel.readInt()
                return Salli
            }

            override fun newArray(size: Int) = arrayOfNulls<Salli?>(size)
        }
    }

    @Keep
    object Matthew : Voice(gender = Gender.Male), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Matthew> = object : Parcelable.Creator<Matthew> {
            override fun createFromParcel(parcel: Parcel): Matthew {
                parcel.readInt()
                return Matthew
            }

            override fun newArray(size: Int) = arrayOfNulls<Matthew?>(size)
        }
    }

    @Keep
    object Joey : Voice(gender = Gender.Male), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Joey> = object : Parcelable.Creator<Joey> {
            override fun createFromParcel(parcel: Parcel): Joey {
                parcel.readInt()
                return Joey
            }

            override fun newArray(size: Int) = arrayOfNulls<Joey?>(size)
        }

        /**
         * As with Joanna, only display text changes; getVoice(speech, "Joey") still finds this
         * object, and Joey is also the fallback of getVoice and getDefaultVoice.
         */
        override val displayName: String
            get() = "Simon"
    }

    /**
     * en-GB locale, so accent is "English - UK", flag is flag_gb, languageCode is "en-GB", and
     * engine is "neural".
     */
    @Keep
    object Amy : Voice(Locale("en", "GB"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Amy> = object : Parcelable.Creator<Amy> {
            override fun createFromParcel(parcel: Parcel): Amy {
                parcel.readInt()
                return Amy
            }

            override fun newArray(size: Int) = arrayOfNulls<Amy?>(size)
        }

        /**
         * Displayed name only; lookups and server use "Amy".
         */
        override val displayName: String
            get() = "Stephanie"
    }

    @Keep
    object Brian : Voice(Locale("en", "GB"), Gender.Male), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Brian> = object : Parcelable.Creator<Brian> {
            override fun createFromParcel(parcel: Parcel): Brian {
                parcel.readInt()
                return Brian
            }

            override fun newArray(size: Int) = arrayOfNulls<Brian?>(size)
        }

        override val displayName: String
            get() = "Harry"
    }

    /**
     * en-AU gives accent "English - UK" but flag_au, because accent merges GB and AU while flag
     * keeps them apart.
     */
    @Keep
    object Olivia : Voice(Locale("en", "AU"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Olivia> = object : Parcelable.Creator<Olivia> {
            override fun createFromParcel(parcel: Parcel): Olivia {
                parcel.readInt()
                return Olivia
            }

            override fun newArray(size: Int) = arrayOfNulls<Olivia?>(size)
        }
    }

    /**
     * Also en-AU, but Russell is missing from the neural list in engine, so its engine is
     * "standard".
     */
    @Keep
    object Russell : Voice(Locale("en", "AU"), Gender.Male), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Russell> = object : Parcelable.Creator<Russell> {
            override fun createFromParcel(parcel: Parcel): Russell {
                parcel.readInt()
                return Russell
            }

            override fun newArray(size: Int) = arrayOfNulls<Russell?>(size)
        }

        /**
         * Display text only; name stays "Russell".
         */
        override val displayName: String
            get() = "Erix"
    }

    /**
     * es-US: the US branch gives accent "Spanish" and flag_es; Lupe is one of the "neural" voices.
     */
    @Keep
    object Lupe : Voice(Locale("es", "US"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Lupe> = object : Parcelable.Creator<Lupe> {
            override fun createFromParcel(parcel: Parcel): Lupe {
                parcel.readInt()
                return Lupe
            }

            override fun newArray(size: Int) = arrayOfNulls<Lupe?>(size)
        }
    }

    @Keep
    object Miguel : Voice(Locale("es", "US"), Gender.Male), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Miguel> = object : Parcelable.Creator<Miguel> {
            override fun createFromParcel(parcel: Parcel): Miguel {
                parcel.readInt()
                return Miguel
            }

            override fun newArray(size: Int) = arrayOfNulls<Miguel?>(size)
        }
    }

    /**
     * es-US like Lupe and Miguel, but engine "standard" and display text "Diego".
     */
    @Keep
    object Enrique : Voice(Locale("es", "US"), Gender.Male), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Enrique> = object : Parcelable.Creator<Enrique> {
            override fun createFromParcel(parcel: Parcel): Enrique {
                parcel.readInt()
                return Enrique
            }

            override fun newArray(size: Int) = arrayOfNulls<Enrique?>(size)
        }

        override val displayName: String
            get() = "Diego"
    }

    /**
     * es-MX maps to accent "Mexican Spanish" and flag_mx.
     */
    @Keep
    object Mia : Voice(Locale("es", "MX"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Mia> = object : Parcelable.Creator<Mia> {
            override fun createFromParcel(parcel: Parcel): Mia {
                parcel.readInt()
                return Mia
            }

            override fun newArray(size: Int) = arrayOfNulls<Mia?>(size)
        }
    }

    @Keep
    object Carla : Voice(Locale("it", "IT"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Carla> = object : Parcelable.Creator<Carla> {
            override fun createFromParcel(parcel: Parcel): Carla {
                parcel.readInt()
                return Carla
            }

            override fun newArray(size: Int) = arrayOfNulls<Carla?>(size)
        }
    }

    @Keep
    object Giorgio : Voice(Locale("it", "IT"), Gender.Male), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Giorgio> = object : Parcelable.Creator<Giorgio> {
            override fun createFromParcel(parcel: Parcel): Giorgio {
                parcel.readInt()
                return Giorgio
            }

            override fun newArray(size: Int) = arrayOfNulls<Giorgio?>(size)
        }
    }

    @Keep
    object Vicki : Voice(Locale("de", "DE"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Vicki> = object : Parcelable.Creator<Vicki> {
            override fun createFromParcel(parcel: Parcel): Vicki {
                parcel.readInt()
                return Vicki
            }

            override fun newArray(size: Int) = arrayOfNulls<Vicki?>(size)
        }
    }

    @Keep
    object Hans : Voice(Locale("de", "DE"), Gender.Male), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Hans> = object : Parcelable.Creator<Hans> {
            override fun createFromParcel(parcel: Parcel): Hans {
                parcel.readInt()
                return Hans
            }

            override fun newArray(size: Int) = arrayOfNulls<Hans?>(size)
        }
    }

    @Keep
    object Lea : Voice(Locale("fr", "FR"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Lea> = object : Parcelable.Creator<Lea> {
            override fun createFromParcel(parcel: Parcel): Lea {
                parcel.readInt()
                return Lea
            }

            override fun newArray(size: Int) = arrayOfNulls<Lea?>(size)
        }
    }

    @Keep
    object Mathieu : Voice(Locale("fr", "FR"), Gender.Male), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Mathieu> = object : Parcelable.Creator<Mathieu> {
            override fun createFromParcel(parcel: Parcel): Mathieu {
                parcel.readInt()
                return Mathieu
            }

            override fun newArray(size: Int) = arrayOfNulls<Mathieu?>(size)
        }
    }

    /**
     * fr-CA: accent is "French" because "CA" shares the French case, while flag is flag_ca.
     * Chantal is in previewExt's ogg set, so its preview path is "audio/Chantal.ogg".
     */
    @Keep
    object Chantal : Voice(Locale("fr", "CA"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Chantal> = object : Parcelable.Creator<Chantal> {
            override fun createFromParcel(parcel: Parcel): Chantal {
                parcel.readInt()
                return Chantal
            }

            override fun newArray(size: Int) = arrayOfNulls<Chantal?>(size)
        }
    }

    /**
     * en-IN gives accent "Indian" and flag_in; previewExt gives "mp3".
     */
    @Keep
    object Aditi : Voice(Locale("en", "IN"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Aditi> = object : Parcelable.Creator<Aditi> {
            override fun createFromParcel(parcel: Parcel): Aditi {
                parcel.readInt()
                return Aditi
            }

            override fun newArray(size: Int) = arrayOfNulls<Aditi?>(size)
        }
    }

    /**
     * pt-BR gives accent "Portuguese" and flag_br; Camila is the only pt-BR voice in the neural
     * list.
     */
    @Keep
    object Camila : Voice(Locale("pt", "BR"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Camila> = object : Parcelable.Creator<Camila> {
            override fun createFromParcel(parcel: Parcel): Camila {
                parcel.readInt()
                return Camila
            }

            override fun newArray(size: Int) = arrayOfNulls<Camila?>(size)
        }
    }

    /**
     * Same locale as Camila, but engine falls through to "standard".
     */
    @Keep
    object Ricardo : Voice(Locale("pt", "BR"), Gender.Male), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Ricardo> = object : Parcelable.Creator<Ricardo> {
            override fun createFromParcel(parcel: Parcel): Ricardo {
                parcel.readInt()
                return Ricardo
            }

            override fun newArray(size: Int) = arrayOfNulls<Ricardo?>(size)
        }
    }

    /**
     * pt-PT also maps to "Portuguese", with flag_pt and an ogg preview.
     */
    @Keep
    object Ines : Voice(Locale("pt", "PT"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Ines> = object : Parcelable.Creator<Ines> {
            override fun createFromParcel(parcel: Parcel): Ines {
                parcel.readInt()
                return Ines
            }

            override fun newArray(size: Int) = arrayOfNulls<Ines?>(size)
        }
    }

    @Keep
    object Cristiano : Voice(Locale("pt", "PT"), Gender.Male), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Cristiano> = object : Parcelable.Creator<Cristiano> {
            override fun createFromParcel(parcel: Parcel): Cristiano {
                parcel.readInt()
                return Cristiano
            }

            override fun newArray(size: Int) = arrayOfNulls<Cristiano?>(size)
        }
    }

    @Keep
    object Tatyana : Voice(Locale("ru", "RU"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Tatyana> = object : Parcelable.Creator<Tatyana> {
            override fun createFromParcel(parcel: Parcel): Tatyana {
                parcel.readInt()
                return Tatyana
            }

            override fun newArray(size: Int) = arrayOfNulls<Tatyana?>(size)
        }
    }

    @Keep
    object Maxim : Voice(Locale("ru", "RU"), Gender.Male), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Maxim> = object : Parcelable.Creator<Maxim> {
            override fun createFromParcel(parcel: Parcel): Maxim {
                parcel.readInt()
                return Maxim
            }

            override fun newArray(size: Int) = arrayOfNulls<Maxim?>(size)
        }
    }

    @Keep
    object Zhiyu : Voice(Locale("zh", "CN"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Zhiyu> = object : Parcelable.Creator<Zhiyu> {
            override fun createFromParcel(parcel: Parcel): Zhiyu {
                parcel.readInt()
                return Zhiyu
            }

            override fun newArray(size: Int) = arrayOfNulls<Zhiyu?>(size)
        }
    }

    /**
     * ar-EG: accent and flag both come from country "EG".
     */
    @Keep
    object Zeina : Voice(Locale("ar", "EG"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Zeina> = object : Parcelable.Creator<Zeina> {
            override fun createFromParcel(parcel: Parcel): Zeina {
                parcel.readInt()
                return Zeina
            }

            override fun newArray(size: Int) = arrayOfNulls<Zeina?>(size)
        }
    }

    @Keep
    object Seoyeon : Voice(Locale("ko", "KR"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Seoyeon> = object : Parcelable.Creator<Seoyeon> {
            override fun createFromParcel(parcel: Parcel): Seoyeon {
                parcel.readInt()
                return Seoyeon
            }

            override fun newArray(size: Int) = arrayOfNulls<Seoyeon?>(size)
        }
    }

    @Keep
    object Naja : Voice(Locale("da", "DK"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Naja> = object : Parcelable.Creator<Naja> {
            override fun createFromParcel(parcel: Parcel): Naja {
                parcel.readInt()
                return Naja
            }

            override fun newArray(size: Int) = arrayOfNulls<Naja?>(size)
        }
    }

    @Keep
    object Ruben : Voice(Locale("da", "DK"), Gender.Male), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Ruben> = object : Parcelable.Creator<Ruben> {
            override fun createFromParcel(parcel: Parcel): Ruben {
                parcel.readInt()
                return Ruben
            }

            override fun newArray(size: Int) = arrayOfNulls<Ruben?>(size)
        }
    }

    @Keep
    object Lotte : Voice(Locale("nl", "NL"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Lotte> = object : Parcelable.Creator<Lotte> {
            override fun createFromParcel(parcel: Parcel): Lotte {
                parcel.readInt()
                return Lotte
            }

            override fun newArray(size: Int) = arrayOfNulls<Lotte?>(size)
        }
    }

    /**
     * Mizuki is in the ogg set, so its preview is "audio/Mizuki.ogg".
     */
    @Keep
    object Mizuki : Voice(Locale("ja", "JP"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Mizuki> = object : Parcelable.Creator<Mizuki> {
            override fun createFromParcel(parcel: Parcel): Mizuki {
                parcel.readInt()
                return Mizuki
            }

            override fun newArray(size: Int) = arrayOfNulls<Mizuki?>(size)
        }
    }

    /**
     * Takumi is not in the ogg set, so its preview resolves to "audio/Takumi.mp3".
     */
    @Keep
    object Takumi : Voice(Locale("ja", "JP"), Gender.Male), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Takumi> = object : Parcelable.Creator<Takumi> {
            override fun createFromParcel(parcel: Parcel): Takumi {
                parcel.readInt()
                return Takumi
            }

            override fun newArray(size: Int) = arrayOfNulls<Takumi?>(size)
        }
    }

    /**
     * Locale("nb", "NO") gives accent "Norwegian", flag_no and languageCode "nb-NO".
     */
    @Keep
    object Liv : Voice(Locale("nb", "NO"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Liv> = object : Parcelable.Creator<Liv> {
            override fun createFromParcel(parcel: Parcel): Liv {
                parcel.readInt()
                return Liv
            }

            override fun newArray(size: Int) = arrayOfNulls<Liv?>(size)
        }
    }

    @Keep
    object Ewa : Voice(Locale("pl", "PL"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Ewa> = object : Parcelable.Creator<Ewa> {
            override fun createFromParcel(parcel: Parcel): Ewa {
                parcel.readInt()
                return Ewa
            }

            override fun newArray(size: Int) = arrayOfNulls<Ewa?>(size)
        }
    }

    /**
     * Maja and Ewa share pl-PL and Female, so accent, flag and engine are identical for both; only
     * name tells them apart.
     */
    @Keep
    object Maja : Voice(Locale("pl", "PL"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Maja> = object : Parcelable.Creator<Maja> {
            override fun createFromParcel(parcel: Parcel): Maja {
                parcel.readInt()
                return Maja
            }

            override fun newArray(size: Int) = arrayOfNulls<Maja?>(size)
        }
    }

    @Keep
    object Jacek : Voice(Locale("pl", "PL"), Gender.Male), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Jacek> = object : Parcelable.Creator<Jacek> {
            override fun createFromParcel(parcel: Parcel): Jacek {
                parcel.readInt()
                return Jacek
            }

            override fun newArray(size: Int) = arrayOfNulls<Jacek?>(size)
        }
    }

    @Keep
    object Jan : Voice(Locale("pl", "PL"), Gender.Male), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Jan> = object : Parcelable.Creator<Jan> {
            override fun createFromParcel(parcel: Parcel): Jan {
                parcel.readInt()
                return Jan
            }

            override fun newArray(size: Int) = arrayOfNulls<Jan?>(size)
        }
    }

    @Keep
    object Astrid : Voice(Locale("sv", "SE"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Astrid> = object : Parcelable.Creator<Astrid> {
            override fun createFromParcel(parcel: Parcel): Astrid {
                parcel.readInt()
                return Astrid
            }

            override fun newArray(size: Int) = arrayOfNulls<Astrid?>(size)
        }
    }

    /**
     * tr-TR gives accent "Turkish", flag_tr and an ogg preview.
     */
    @Keep
    object Filiz : Voice(Locale("tr", "TR"), Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Filiz> = object : Parcelable.Creator<Filiz> {
            override fun createFromParcel(parcel: Parcel): Filiz {
                parcel.readInt()
                return Filiz
            }

            override fun newArray(size: Int) = arrayOfNulls<Filiz?>(size)
        }
    }

    /**
     * A Google Wavenet voice.
     *
     * @param id the Wavenet voice letter; the full name becomes Wavenet-<id>-<language code>
     */
    open class GoogleWavenetVoice(val id: String, override val gender: Gender, override val locale: Locale = Locale.US) : Voice(locale, gender), Parcelable {
        /**
         * Restates the base default of true so Wavenet voices stay premium even if the default
         * changes.
         */
        override val isPremium: Boolean
            get() = true

        /**
         * Full name includes the language code. For example, Sofia (id "A", de-DE) gives
         * "Wavenet-A-de-DE". getVoice matches on this full string.
         */
        override val name: String
            get() = "Wavenet-$id-$languageCode"

        /**
         * For the singleton subclasses this is the object's class name, e.g. "Sofia". An instance
         * of GoogleWavenetVoice itself, such as one built by its CREATOR, shows
         * "GoogleWavenetVoice". name is used only when simpleName is null.
         */
        override val displayName: String
            get() = this::class.simpleName ?: this.name

        /**
         * Drops the language code that name carries, so Sofia sends "Wavenet-A" and Lukas sends
         * "Wavenet-B". The locale has to travel separately for the server to tell "A" in de-DE
         * from "A" in pt-BR.
         */
        override val serverName: String
            get() = "Wavenet-${id}"

        /**
         * Writes id, gender name and locale in this order; createFromParcel reads them back in
         * exactly the same order, so both must change together.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(gender.name)
            parcel.writeSerializable(locale)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Uses displayName and always "mp3", ignoring previewExt. For example, Sofia gives
         * "audio/Sofia.mp3".
         */
        override val previewAssetPath: String
            get() = "audio/${this.displayName}.mp3"

        @Keep
        companion object CREATOR : Parcelable.Creator<GoogleWavenetVoice> {
            /**
             * Rebuilds a plain GoogleWavenetVoice, not a singleton. readString()!! throws if a
             * string was null, and Gender.valueOf throws IllegalArgumentException if the stored
             * text is not an enum constant name.
             */
            override fun createFromParcel(parcel: Parcel) = GoogleWavenetVoice(parcel.readString()!!, Gender.valueOf(parcel.readString()!!), parcel.readSerializable() as Locale)
            override fun newArray(size: Int) = arrayOfNulls<GoogleWavenetVoice?>(size)
        }
    }

    /**
     * en-US by default, so name is "Wavenet-C-en-US" and serverName "Wavenet-C". The override
     * below writes only the marker, so this voice must be read back through Mary.CREATOR, never
     * GoogleWavenetVoice.CREATOR, which would expect id, gender and locale.
     */
    @Keep
    object Mary : GoogleWavenetVoice("C", Gender.Female), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        /**
         * This static field on Mary takes precedence for parcels that record Mary's class;
         * describeContents is inherited from GoogleWavenetVoice.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Mary> = object : Parcelable.Creator<Mary> {
            override fun createFromParcel(parcel: Parcel): Mary {
                parcel.readInt()
                return Mary
            }

            override fun newArray(size: Int) = arrayOfNulls<Mary?>(size)
        }
    }

    @Keep
    object Nate : GoogleWavenetVoice("D", Gender.Male), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Nate> = object : Parcelable.Creator<Nate> {
            override fun createFromParcel(parcel: Parcel): Nate {
                parcel.readInt()
                return Nate
            }

            override fun newArray(size: Int) = arrayOfNulls<Nate?>(size)
        }
    }

    /**
     * de-DE with id "A", giving name "Wavenet-A-de-DE" and, through GoogleWavenetVoice, engine
     * "google".
     */
    @Keep
    object Sofia : GoogleWavenetVoice("A", Gender.Female, Locale("de", "DE")), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Sofia> = object : Parcelable.Creator<Sofia> {
            override fun createFromParcel(parcel: Parcel): Sofia {
                parcel.readInt()
                return Sofia
            }

            override fun newArray(size: Int) = arrayOfNulls<Sofia?>(size)
        }
    }

    @Keep
    object Lukas : GoogleWavenetVoice("B", Gender.Male, Locale("de", "DE")), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Lukas> = object : Parcelable.Creator<Lukas> {
            override fun createFromParcel(parcel: Parcel): Lukas {
                parcel.readInt()
                return Lukas
            }

            override fun newArray(size: Int) = arrayOfNulls<Lukas?>(size)
        }
    }

    /**
     * Shares id "A" with Sofia and Sarah; only the locale inside name distinguishes them
     * ("Wavenet-A-pt-BR").
     */
    @Keep
    object Adriana : GoogleWavenetVoice("A", Gender.Female, Locale("pt", "BR")), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Adriana> = object : Parcelable.Creator<Adriana> {
            override fun createFromParcel(parcel: Parcel): Adriana {
                parcel.readInt()
                return Adriana
            }

            override fun newArray(size: Int) = arrayOfNulls<Adriana?>(size)
        }
    }

    /**
     * pt-PT: accent "Portuguese" and flag_pt.
     */
    @Keep
    object Santiago : GoogleWavenetVoice("B", Gender.Male, Locale("pt", "PT")), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Santiago> = object : Parcelable.Creator<Santiago> {
            override fun createFromParcel(parcel: Parcel): Santiago {
                parcel.readInt()
                return Santiago
            }

            override fun newArray(size: Int) = arrayOfNulls<Santiago?>(size)
        }
    }

    /**
     * es-ES gives accent "Spanish - Spain" and flag_es.
     */
    @Keep
    object Alejandro : GoogleWavenetVoice("B", Gender.Male, Locale("es", "ES")), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Alejandro> = object : Parcelable.Creator<Alejandro> {
            override fun createFromParcel(parcel: Parcel): Alejandro {
                parcel.readInt()
                return Alejandro
            }

            override fun newArray(size: Int) = arrayOfNulls<Alejandro?>(size)
        }
    }

    @Keep
    object Isabella : GoogleWavenetVoice("C", Gender.Female, Locale("es", "ES")), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Isabella> = object : Parcelable.Creator<Isabella> {
            override fun createFromParcel(parcel: Parcel): Isabella {
                parcel.readInt()
                return Isabella
            }

            override fun newArray(size: Int) = arrayOfNulls<Isabella?>(size)
        }
    }

    /**
     * en-GB: name "Wavenet-A-en-GB", accent "English - UK".
     */
    @Keep
    object Sarah : GoogleWavenetVoice("A", Gender.Female, Locale("en", "GB")), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Sarah> = object : Parcelable.Creator<Sarah> {
            override fun createFromParcel(parcel: Parcel): Sarah {
                parcel.readInt()
                return Sarah
            }

            override fun newArray(size: Int) = arrayOfNulls<Sarah?>(size)
        }
    }

    @Keep
    object Michael : GoogleWavenetVoice("B", Gender.Male, Locale("en", "GB")), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Michael> = object : Parcelable.Creator<Michael> {
            override fun createFromParcel(parcel: Parcel): Michael {
                parcel.readInt()
                return Michael
            }

            override fun newArray(size: Int) = arrayOfNulls<Michael?>(size)
        }
    }

    /**
     * Featured beta voice: isBeta true, engine "resemble", isFeatured true, and a picture instead
     * of a US flag. It is listed first in values.
     */
    @Keep
    object Gwyneth : Voice(gender = Gender.Female, isBeta = true), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Gwyneth> = object : Parcelable.Creator<Gwyneth> {
            override fun createFromParcel(parcel: Parcel): Gwyneth {
                parcel.readInt()
                return Gwyneth
            }

            override fun newArray(size: Int) = arrayOfNulls<Gwyneth?>(size)
        }

        /**
         * Only the shown text; name and serverName remain "Gwyneth".
         */
        override val displayName: String
            get() = "Gwyneth Paltrow"
    }

    /**
     * Second featured beta voice, listed right after Gwyneth in values, with engine "resemble" and
     * its own image.
     */
    @Keep
    object Narrator : Voice(gender = Gender.Male, isBeta = true), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Narrator> = object : Parcelable.Creator<Narrator> {
            override fun createFromParcel(parcel: Parcel): Narrator {
                parcel.readInt()
                return Narrator
            }

            override fun newArray(size: Int) = arrayOfNulls<Narrator?>(size)
        }
    }

    /**
     * Wraps a voice installed on the device. The locale comes from the platform voice, and the
     * Gender.Male passed to the base is replaced by the gender getter below.
     */
    data class LocalVoice(
        val voice: android.speech.tts.Voice
    ) : Voice(voice.locale, Gender.Male) {
        /**
         * Two LocalVoice values are equal when their platform voice names match, regardless of the
         * other fields of the wrapped voice; any other type falls back to the base equals.
         */
        override fun equals(other: Any?): Boolean {
            return when (other) {
                is LocalVoice -> {
                    other.name == name
                }

                else -> {
                    super.equals(other)
                }
            }
        }

        /**
         * Hashes the same name that equals compares, so equal LocalVoices always share a hash
         * code.
         */
        override fun hashCode(): Int {
            return name.hashCode()
        }

        /**
         * Inferred from the platform voice name, first match wins. For example,
         * "en-us-x-iom-local" gives Male, "en-gb-x-gba-local" gives Female, "en-GB-language" gives
         * Female, and any unmatched name gives Male.
         */
        override val gender: Gender
            get() = if (Pattern.compile("en-us-x-(iom|tpd|iol)-local").matcher(voice.name).matches()) {
                Gender.Male
            } else if (Pattern.compile("en-us-x-(tpf|sfg|iob|iog|tpc)-local").matcher(voice.name).matches()) {
                Gender.Female
            } else if (voice.name == "en-US-language") {
                Gender.Male
            } else if (Pattern.compile("en-gb-x-(gbd|rjs|gbb)-local").matcher(voice.name).matches()) {
                Gender.Male
            } else if (Pattern.compile("en-gb-x-(gbg|gba|gbc|fis)-local").matcher(voice.name).matches()) {
                Gender.Female
            } else if (voice.name == "en-GB-language") {
                Gender.Female
            } else {
                Gender.Male
            }

        /**
         * The platform name, e.g. "en-us-x-iom-local", is also what getVoice compares and what
         * identity returns.
         */
        override val name: String
            get() = this.voice.name

        /**
         * Display text comes from TransportUtils rather than from name.
         */
        override val displayName: String
            get() = TransportUtils.voiceDisplayName(this.voice)

        /**
         * The only voice type that is not premium.
         */
        override val isPremium: Boolean
            get() = false

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Delegates to the platform Voice's own Parcelable support; createFromParcel reads it back
         * with readParcelable.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(voice, flags)
        }

        @Keep
        companion object CREATOR : Parcelable.Creator<LocalVoice> {
            override fun createFromParcel(parcel: Parcel): LocalVoice {
                // Uses this class's loader to find the platform Voice class; !! throws if the
                // parcel held null.
                return LocalVoice(parcel.readParcelable(LocalVoice::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<LocalVoice?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Picks the preview file extension for previewAssetPath. The set is rebuilt on every access
     * and compared by equality, so only these singletons get "ogg"; LocalVoice never equals a
     * singleton and gets "mp3".
     */
    private val previewExt: String
        get() {
            // Voices whose preview asset is an ogg file
            val oggVoices = setOf(
                Astrid,
                Chantal,
                Cristiano,
                Ewa,
                Filiz,
                Ines,
                Jacek,
                Jan,
                Liv,
                Lotte,
                Maja,
                Naja,
                Ruben,
                Mizuki
            )
            // For example, Astrid is in the set and gives "ogg", while Joanna is not and gives
            // "mp3".
            return if (this in oggVoices) {
                if (this == Takumi) {
                    "mp3"
                } else {
                    "ogg"
                }
            } else {
                "mp3"
            }
        }

    companion object {
        /**
         * The same text that getDefaultVoice and values compare against as the literal "Unknown";
         * the two must stay equal or unknown-accent device voices would stop being filtered out.
         */
        private const val UNKNOWN = "Unknown"

        /**
         * Exact match on name, so built-ins match their class name ("Joey", not "Simon"), Wavenet
         * voices their full name ("Wavenet-C-en-US"), and local voices their platform name. No
         * match, including a null speech with a local voice name, gives Joey.
         */
        fun getVoice(speech: TextToSpeech?, name: String): Voice? {
            return values(speech).firstOrNull { s -> s.name == name } ?: Joey
        }

        /**
         * Returns the first eligible device voice whose accent is known. Joey is returned when
         * speech is null or when no device voice qualifies.
         */
        fun getDefaultVoice(speech: TextToSpeech?): Voice? {
            return speech?.let { cb ->
                cb.getEligibleVoices()
                    .map { v -> getLocalVoice(v) }
                    .find { v -> v.accent != "Unknown" }
            } ?: Joey
        }

        /**
         * Like the overload above but also requires a matching gender as inferred by
         * LocalVoice.gender; the fallback is Joey for Male and Joanna for Female.
         */
        fun getDefaultVoice(speech: TextToSpeech?, gender: Gender): Voice {
            return speech?.let { cb ->
                cb.getEligibleVoices()
                    .map { v -> getLocalVoice(v) }
                    .find { v -> v.accent != "Unknown" && v.gender == gender }
            } ?: if (gender == Gender.Male) {
                Joey
            } else {
                Joanna
            }
        }

        /**
         * Builds the full ordered list fresh on every call. With a null speech, or when no device
         * voice qualifies, the local section is simply empty.
         */
        fun values(speech: TextToSpeech?): List<Voice> {
            // Device voices pass getEligibleVoices first, then the accent filter. An en-US voice
            // maps to "English - US" and stays; a voice whose locale country is not in the accent
            // table is dropped.
            val voices =
                speech?.getEligibleVoices()?.map { this.getLocalVoice(it) }?.filter { v ->
                    v.accent != "Unknown"
                }?.toTypedArray()
                    ?: emptyArray()

            // Order matters to callers that take the first match: featured voices, then local
            // device voices, then Wavenet, then built-ins. Because getVoice uses firstOrNull, an
            // earlier entry wins if two names ever collide.
            return listOf(
                // Featured voices
                Gwyneth,
                Narrator,

                // Local device voices
                *voices,

                // Google Voices
                Mary,
                Nate,
                Sofia,
                Lukas,
                Adriana,
                Santiago,
                Alejandro,
                Isabella,
                Sarah,
                Michael,

                // Built-in voices
                Joanna,
                Salli,
                Matthew,
                Joey,
                Amy,
                Brian,
                Olivia,
                Russell,
                Lupe,
                Miguel,
                Enrique,
                Mia,
                Carla,
                Giorgio,
                Vicki,
                Hans,
                Lea,
                Mathieu,
                Chantal,
                Aditi,
                Camila,
                Ricardo,
                Ines,
                Cristiano,
                Tatyana,
                Maxim,
                Zhiyu,
                Zeina,
                Seoyeon,
                Naja,
                Ruben,
                Lotte,
                Mizuki,
                Takumi,
                Liv,
                Ewa,
                Maja,
                Jacek,
                Jan,
                Astrid,
                Filiz
            )
        }

        // Offline en-US / en-GB local voices of at least normal quality
        private fun TextToSpeech.getEligibleVoices(): List<android.speech.tts.Voice> {
            // Reading voices from the engine can yield null; calling toTypedArray on that platform
            // value throws NullPointerException, which the catch below turns into an empty list.
            return try {
                // Copies the engine's set into a List before filtering.
                this.voices.toTypedArray().toList()
            } catch (e: NullPointerException) {
                // Reading the voices failed; report the installed engines instead
                val properties = mapOf("availableEngines" to this.engines.map { e -> e.name })
                // Records the installed engine names through AnalyticsLogger with the Amplitude
                // instance, then passes the result to LogUtils; the property map is built once and
                // used by both calls.
                LogUtils.appendAndLog(
                    AnalyticsLogger.logEventAndAppend(
                        properties,
                        Amplitude.getInstance(),
                        "android_" + "voices_error",
                        "track: eventName: ",
                        "voices_error"
                    ),
                    ", properties : ",
                    properties,
                    ' ',
                    "AnalyticsManagerLogging"
                )
                // This return exits the whole function, so the filter below runs only on the
                // successful path.
                return listOf()
            }
                .filter { v ->
                    !v.isNetworkConnectionRequired &&
                        Pattern.compile("en-(us|gb)-x-(.+)-local").matcher(
                            v.name
                        ).matches() && v.quality >= android.speech.tts.Voice.QUALITY_NORMAL
                }
        }

        /**
         * The single place where platform voices become LocalVoice, used by values and both
         * getDefaultVoice overloads.
         */
        private fun getLocalVoice(v: android.speech.tts.Voice): LocalVoice = LocalVoice(v)
    }

    /**
     * Constant names are written to parcels by GoogleWavenetVoice and read back with
     * Gender.valueOf, so renaming a constant breaks reading voices parcelled earlier.
     */
    enum class Gender {
        Male,
        Female
    }
}
