/*
 * Rebuilds a PlaceFilterParcel from a Parcel. It reads field headers up to the end position given
 * by the object header, handles field numbers 2 to 8 and skips all others. Fields that never
 * appear keep null, 0.0f or false.
 */
package app.codec;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class PlaceFilterCreator implements Parcelable.Creator<PlaceFilterParcel> {
  @Override public final PlaceFilterParcel createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    LineParcel[] lines = null;
    BoundingBoxParcel firstBox = null;
    BoundingBoxParcel secondBox = null;
    String str = null;
    String str2 = null;
    float f = 0.0f;
    boolean z = false;
    while (parcel.dataPosition() < end) {
      int readInt = parcel.readInt();
      // The char cast keeps the low 16 bits of the header, which hold the field number; a header
      // of 262150 selects case 6 and reads a float.
      switch ((char) readInt) {
        case 2:
          lines = SafeParcelReader.createTypedArray(parcel, readInt, LineParcel.CREATOR);
          break;
        case 3:
          firstBox = SafeParcelReader.createParcelable(parcel, readInt, BoundingBoxParcel.CREATOR);
          break;
        case 4:
          secondBox = SafeParcelReader.createParcelable(parcel, readInt, BoundingBoxParcel.CREATOR);
          break;
        case 5:
          str = SafeParcelReader.createString(parcel, readInt);
          break;
        case 6:
          f = SafeParcelReader.readFloat(parcel, readInt);
          break;
        case 7:
          str2 = SafeParcelReader.createString(parcel, readInt);
          break;
        case 8:
          z = SafeParcelReader.readBoolean(parcel, readInt);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, readInt);
          break;
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    // The arguments follow the constructor order, so field 6, the float, is passed before field 7,
    // the second string.
    return new PlaceFilterParcel(lines, firstBox, secondBox, str, f, str2, z);
  }

  @Override public final PlaceFilterParcel[] newArray(int i) {
    return new PlaceFilterParcel[i];
  }


}
