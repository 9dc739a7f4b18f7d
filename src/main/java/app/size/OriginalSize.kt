package app.size

import android.os.Parcel
import android.os.Parcelable

/** Requests the image at its original size. */
internal object OriginalSize : Size() {
    /**
     * No file descriptors are written, so the flags are 0.
     */
    override fun describeContents() = 0
    override fun toString() = "coil.size.OriginalSize"

    override fun writeToParcel(out: Parcel, flags: Int) {
        /** Write a marker value; it is read back in [CREATOR]. */
        out.writeInt(1)
    }

    /**
     * A static CREATOR field is what the Parcelable machinery looks up on the class.
     */
    @JvmField
    val CREATOR = object : Parcelable.Creator<OriginalSize> {
        override fun createFromParcel(parcel: Parcel) = OriginalSize.apply {
            /** Consume the marker value. */
            parcel.readInt()
        }

        override fun newArray(size: Int) = arrayOfNulls<OriginalSize>(size)
    }
}
