package app.codec;

import android.os.Parcel;
import android.os.Parcelable;

import parcelable.BaseParcelable;
import parcelutil.ParcelHeaderWriter;

/**
 * Parcelable without fields; only the object header is written.
 */
public final class ResultParcel extends BaseParcelable {

    public static final Parcelable.Creator<ResultParcel> CREATOR =
            new ParcelableCreatorEmpty();

    public ResultParcel() {}

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // finish takes the position returned by begin; no fields are written between the two
        // calls.
        int start = ParcelHeaderWriter.begin(dest, 20293);
        ParcelHeaderWriter.finish(dest, start);
    }
}
