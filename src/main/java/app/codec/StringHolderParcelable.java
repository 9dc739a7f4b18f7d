/*
 * Parcelable carrying one string, written as safe-parcel field 2 between beginObjectHeader and
 * finishObjectHeader; StringHolderParcelableCreator reads field 2 back and skips the rest, so the
 * field number must match on both sides.
 */
package app.codec;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class StringHolderParcelable extends AbstractSafeParcelable {
  public static final Parcelable.Creator<StringHolderParcelable> CREATOR = new StringHolderParcelableCreator();
  public final String value;

  public StringHolderParcelable(String value) { this.value = value; }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    int n = SafeParcelWriter.beginObjectHeader(dest);
    SafeParcelWriter.writeString(dest, 2, this.value, false);
    SafeParcelWriter.finishObjectHeader(dest, n);
  }
}
