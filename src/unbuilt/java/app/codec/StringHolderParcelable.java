package app.codec;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelWriter;
import parcelable.BaseParcelable;

/**
 * Parcels a single string field.
 */
public final class StringHolderParcelable extends BaseParcelable {
  public static final Parcelable.Creator<StringHolderParcelable> CREATOR = new StringHolderParcelableCreator();
  public final String value;

  public StringHolderParcelable(String value) { this.value = value; }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    int n = ParcelWriter.beginHeader(dest, 20293);
    // Field id 2 must match the id read by StringHolderParcelableCreator; a null value is written
    // as null.
    ParcelWriter.writeString(dest, 2, this.value, false);
    ParcelWriter.finishHeader(dest, n);
  }
}
