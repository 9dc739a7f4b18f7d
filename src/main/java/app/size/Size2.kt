/*
 * Sealed, parcelable base type for sizes, letting when expressions cover its subclasses
 * exhaustively.
 */
package app.size

import android.os.Parcelable

sealed class Size : Parcelable
