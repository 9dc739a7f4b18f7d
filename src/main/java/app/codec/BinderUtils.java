package app.codec;

import android.os.IInterface;
import android.os.Parcel;

public final class BinderUtils {
    static {
        BinderUtils.class.getClassLoader();
    }

    /**
     * Writes the binder of {@code binder} to {@code parcel}, or a null binder when it is null.
     */
    public static void writeBinder(Parcel parcel, IInterface binder) {
        // Null writes a null binder rather than calling asBinder on it.
        if (binder == null) {
            parcel.writeStrongBinder(null);
            return;
        }
        parcel.writeStrongBinder(binder.asBinder());
    }
}
