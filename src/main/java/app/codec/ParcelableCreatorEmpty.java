/*
 * Reads a ResultParcel back from a safe-parcel: the header gives the end offset, every field
 * before it is skipped because none is kept, and ensureAtEnd checks the position landed exactly
 * there.
 */
package app.codec;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ParcelableCreatorEmpty implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int k = SafeParcelReader.validateObjectHeader(parcel);
    while (parcel.dataPosition() < k) {
      SafeParcelReader.skipUnknownField(parcel, parcel.readInt());
    }
    SafeParcelReader.ensureAtEnd(parcel, k);
    return new ResultParcel();
  }

  @Override
  public final Object[] newArray(int paramInt) { return new ResultParcel[paramInt]; }
}
