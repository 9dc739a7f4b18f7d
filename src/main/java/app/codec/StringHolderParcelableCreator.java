package app.codec;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StringHolderParcelableCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int k = SafeParcelReader.validateObjectHeader(parcel);
    String value = null;
    while (parcel.dataPosition() < k) {
      int n = parcel.readInt();
      switch ((char)n)
      {
      default:
        SafeParcelReader.skipUnknownField(parcel, n);
        break;
      case '\u0002':
        value = SafeParcelReader.createString(parcel, n);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, k);
    return new StringHolderParcelable(value);
  }

  @Override
  public final Object[] newArray(int paramInt) { return new StringHolderParcelable[paramInt]; }
}
