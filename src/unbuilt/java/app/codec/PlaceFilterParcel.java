/*
 * Parcelable value with seven fields. writeToParcel writes them as fields 2 to 8, the same numbers
 * PlaceFilterCreator switches on, so the two classes must change together.
 */
package app.codec;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelFieldWriter;
import parcel.ParcelableBase;

public final class PlaceFilterParcel extends ParcelableBase {
  public static final Parcelable.Creator<PlaceFilterParcel> CREATOR =
      new PlaceFilterCreator();


  public final LineParcel[] entries;

  public final BoundingBoxParcel first;

  public final BoundingBoxParcel second;

  public final String label;

  public final float weight;

  public final String tag;

  public final boolean enabled;


  public PlaceFilterParcel(LineParcel[] entries, BoundingBoxParcel first,
      BoundingBoxParcel second, String label, float weight, String tag,
      boolean enabled) {
    this.entries = entries;
    this.first = first;
    this.second = second;
    this.label = label;
    this.weight = weight;
    this.tag = tag;
    this.enabled = enabled;
    }


    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The value from beginObject goes back to endObject after the last field, so every field
        // write must come between those two calls.
        int header = ParcelFieldWriter.beginObject(parcel, 20293);
        ParcelFieldWriter.writeArray(parcel, 2, entries, i, false);
        ParcelFieldWriter.writeParcelable(parcel, 3, first, i, false);
        ParcelFieldWriter.writeParcelable(parcel, 4, second, i, false);
        ParcelFieldWriter.writeString(parcel, 5, label, false);
        // Fields 6 and 8 are written with a literal header: 4 * 65536 + 6 = 262150 and 4 * 65536 +
        // 8 = 262152. Their low 16 bits are the field numbers the creator's char cast recovers.
        float f = weight;
        // Header of field 6 with a 4-byte payload.
        parcel.writeInt(262150);
        parcel.writeFloat(f);
        ParcelFieldWriter.writeString(parcel, 7, tag, false);
        boolean z = enabled;
        // Header of field 8 with a 4-byte payload.
        parcel.writeInt(262152);
        parcel.writeInt(z ? 1 : 0);
        ParcelFieldWriter.endObject(parcel, header);
    }

}
