/*
 * Holds a positive pixel width and height and compares them by value. It parcels them as two ints
 * that are read back in the same order, and the constructor check runs again on unparcel.
 */
package app.size

import android.os.Parcel
import android.os.Parcelable

/** A size of [width] x [height] pixels. */
class PixelSize(val width: Int, val height: Int) : Size() {
    init {
        require(width > 0 && height > 0) { "width and height must be > 0." }
    }

    override fun describeContents() = 0

    override fun equals(other: Any?) = this === other ||
            other is PixelSize &&
            width == other.width &&
            height == other.height

    override fun hashCode(): Int {
        var result = width
        // Standard 31-multiplier combination: for example, 100x50 hashes to 31*100+50 = 3150.
        result = 31 * result + height
        return result
    }

    override fun toString() = "PixelSize(width=$width, height=$height)"

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(width)
        out.writeInt(height)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PixelSize> {

            // Named arguments are evaluated in written order, so width is read before height,
            // matching writeToParcel.
            override fun createFromParcel(parcel: Parcel) = PixelSize(
                width = parcel.readInt(),
                height = parcel.readInt()
            )

            override fun newArray(size: Int) = arrayOfNulls<PixelSize>(size)
        }
    }
}
