/*
 * Describes an audio file by id, name and path, and lets it pass through an Android Parcel. Two
 * instances count as equal when their paths match ignoring case.
 */
package app.media

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class AudioFile(
    val id: Long,
    val name: String,
    val path: String,
) : Parcelable {

    /**
     * Not written to the parcel, so a copy read back has no artwork.
     */
    var artwork: Uri? = null

    override fun equals(other: Any?): Boolean {
        return (this === other) || (other != null && javaClass == other.javaClass && (other as AudioFile).path.equals(this.path, ignoreCase = true));
    }

    override fun hashCode(): Int {
        var result = 0
        // Folds each character through upper then lower case, so paths that equals treats as the
        // same get the same hash.
        for (c in path) result = 31 * result + Character.toLowerCase(Character.toUpperCase(c)).hashCode()
        return result
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(this.id)
        parcel.writeString(this.name)
        parcel.writeString(this.path)
    }

    companion object CREATOR: Parcelable.Creator<AudioFile> {
        override fun createFromParcel(parcel: Parcel): AudioFile {
            return AudioFile(id = parcel.readLong(), name = parcel.readString()!!, path = parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<AudioFile?> {
            return arrayOfNulls(size)
        }

    }
}
