/*
 * Groups static helpers called from other code. They cover factories for corner styles and edges,
 * merging of library item predicates, and keeping shadow drawables' elevation in step with a view
 * and its ancestors. Others are bounds checks that throw with formatted messages, plus small
 * utilities for set hashing, binder retries, escaping, mapped list views, caching suppliers and
 * ranking integer state codes. The elevation helpers write into the drawable's state and call
 * refreshElevation only when the stored value changes.
 */
package app.network

import android.os.Binder
import android.view.View
import android.view.ViewParent
import com.google.android.gms.internal.measurement.x0_2
import corner.CornerStyle
import format.Messages
import library.LibraryItemPredicate
import mapping.MappedRandomAccessList
import mapping.MappedSequentialList
import app.codec.Transformer
import shape.AlternateCornerStyle
import shape.DefaultCornerStyle
import shape.ShadowDrawable
import shape.ShapeEdge
import state.SharedState
import strings.Concat
import supply.BinderCall
import supply.CachingSupplier
import supply.SerializableCachingSupplier
import supply.ValueSupplier
import viewsupport.ViewSupport
import java.io.Serializable
import java.util.RandomAccess

object NetworkUtils {
    @JvmField
    var sharedState: SharedState? = null

    @JvmStatic
    fun createCornerStyle(type: Int): CornerStyle {
        // Only type 1 yields the alternate style; 0 and every other value get the default.
        return when (type) {
            0 -> DefaultCornerStyle()
            1 -> AlternateCornerStyle()
            else -> DefaultCornerStyle()
        }
    }

    @JvmStatic
    fun createEdge(): ShapeEdge {
        return ShapeEdge(0)
    }

    @JvmStatic
    fun combine(
        base: LibraryItemPredicate?,
        keys: Array<String>?,
        lookup: Map<String, LibraryItemPredicate>,
    ): LibraryItemPredicate? {
        // With no base, null keys give null and one key returns the looked-up predicate itself.
        // Several keys merge into a fresh predicate, while an empty key array falls through and
        // returns null.
        if (base == null) {
            if (keys == null) {
                return null
            }
            if (keys.size == 1) {
                return lookup[keys[0]]
            }
            if (keys.size > 1) {
                val combined = LibraryItemPredicate()
                for (key in keys) {
                    combined.merge(lookup[key])
                }
                return combined
            }
        } else {
            // A non-null base is merged into in place and returned, so the caller's predicate
            // changes; null or empty keys return it untouched.
            if (keys != null && keys.size == 1) {
                base.merge(lookup[keys[0]])
                return base
            }
            if (keys != null && keys.size > 1) {
                for (key in keys) {
                    base.merge(lookup[key])
                }
            }
        }
        return base
    }

    @JvmStatic
    fun setElevation(view: View, elevation: Float) {
        val background = view.background
        if (background is ShadowDrawable) {
            val state = background.drawableState
            if (state.elevation != elevation) {
                state.elevation = elevation
                background.refreshElevation()
            }
        }
    }

    @JvmStatic
    fun applyParentElevation(view: View, drawable: ShadowDrawable) {
        val overlay = drawable.drawableState.overlay
        if (overlay != null && overlay.enabled) {
            // Sum up the elevation of all view ancestors
            var parent: ViewParent? = view.parent
            var elevation = 0f
            // The walk stops at the first parent that is not a View. For example, ancestors with
            // elevations 2 and 4 give 6.
            while (parent is View) {
                elevation += ViewSupport.Elevation.get(parent)
                parent = parent.parent
            }
            val state = drawable.drawableState
            if (state.parentElevation != elevation) {
                state.parentElevation = elevation
                drawable.refreshElevation()
            }
        }
    }

    @JvmStatic
    fun checkIndex(index: Int, size: Int, description: String): Int {
        // Valid indexes lie in 0 until size; for example, index 5 with size 3 reports "index (5)
        // must be less than size (3)". A negative index is reported without checking size, while a
        // non-negative index with a negative size throws IllegalArgumentException instead.
        if (index >= 0 && index < size) {
            return index
        }
        // The message always names the value "index"
        val message: String
        if (index >= 0) {
            if (size < 0) {
                throw IllegalArgumentException(Concat.build(26, "negative size: ", size))
            }
            message = Messages.format("%s (%s) must be less than size (%s)", "index", index, size)
        } else {
            message = Messages.format("%s (%s) must not be negative", "index", index)
        }
        throw IndexOutOfBoundsException(message)
    }

    @JvmStatic
    fun requireNonNegative(value: Int, name: String): Int {
        if (value < 0) {
            throw IllegalArgumentException(
                StringBuilder(name.length + 40).append(name)
                    .append(" cannot be negative but was: ").append(value).toString(),
            )
        }
        return value
    }

    @JvmStatic
    fun hashCodeOf(set: Set<*>): Int {
        var hash = 0
        for (element in set) {
            // Element hashes are added with nulls counted as 0, so the sum does not depend on
            // iteration order and wraps on Int overflow.
            hash += element?.hashCode() ?: 0
        }
        return hash
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <V> callWithClearedIdentity(call: BinderCall<V>): V {
        // Only a SecurityException triggers the single retry with the identity cleared. The
        // finally block restores the identity even if the retry throws, and a second exception
        // reaches the caller.
        val result: Any? = try {
            call.perform()
        } catch (e: SecurityException) {
            // Retry with the caller's identity cleared
            val identity = Binder.clearCallingIdentity()
            try {
                call.perform()
            } finally {
                Binder.restoreCallingIdentity(identity)
            }
        }
        return result as V
    }

    @JvmStatic
    fun escapeBytes(bytes: x0_2): String {
        val builder = StringBuilder(bytes.i())
        for (i in 0 until bytes.i()) {
            val value = bytes.d(i).toInt()
            // Quotes, backslash and codes 7 to 13 get letter escapes, and values 32 to 126 are
            // copied. Anything else becomes a backslash and three octal digits: 0 gives \000, and
            // -1 gives \377 because the masks keep only the low eight bits.
            when (value) {
                34 -> builder.append("\\\"")
                39 -> builder.append("\\'")
                92 -> builder.append("\\\\")
                7 -> builder.append("\\a")
                8 -> builder.append("\\b")
                9 -> builder.append("\\t")
                10 -> builder.append("\\n")
                11 -> builder.append("\\v")
                12 -> builder.append("\\f")
                13 -> builder.append("\\r")
                else -> if (value >= 32 && value <= 126) {
                    builder.append(value.toChar())
                } else {
                    // Octal escape for non-printable bytes
                    builder.append('\\')
                    builder.append((((value ushr 6) and 3) + 48).toChar())
                    builder.append((((value ushr 3) and 7) + 48).toChar())
                    builder.append(((value and 7) + 48).toChar())
                }
            }
        }
        return builder.toString()
    }

    @JvmStatic
    fun <F, T> transform(list: List<F>, function: Transformer<in F, out T>): List<T> {
        // The wrapper type follows whether the source list implements the RandomAccess marker.
        return if (list is RandomAccess) {
            MappedRandomAccessList(list, function)
        } else {
            MappedSequentialList(list, function)
        }
    }

    @JvmStatic
    fun <T> cached(supplier: ValueSupplier<T>): ValueSupplier<T> {
        // A supplier already wrapped by either caching class comes back as is, so wrappers never
        // stack. A Serializable supplier gets SerializableCachingSupplier, any other gets
        // CachingSupplier.
        if (supplier !is CachingSupplier<*> && supplier !is SerializableCachingSupplier<*>) {
            return if (supplier is Serializable) {
                SerializableCachingSupplier(supplier)
            } else {
                CachingSupplier(supplier)
            }
        }
        return supplier
    }

    @JvmStatic
    fun checkPositions(start: Int, end: Int, size: Int) {
        // A valid range satisfies 0 <= start <= end <= size. A bad start is reported first, then a
        // bad end, and the order message only when both lie in 0..size. For example, start 4, end
        // 2, size 5 gives "end index (2) must not be less than start index (4)".
        if (start < 0 || end < start || end > size) {
            throw IndexOutOfBoundsException(
                if (start >= 0 && start <= size) {
                    if (end >= 0 && end <= size) {
                        Messages.format("end index (%s) must not be less than start index (%s)", end, start)
                    } else {
                        positionMessage(end, size, "end index")
                    }
                } else {
                    positionMessage(start, size, "start index")
                },
            )
        }
    }

    @JvmStatic
    fun positionMessage(index: Int, size: Int, description: String): String {
        // A negative index is reported before the size is validated.
        if (index < 0) {
            return Messages.format("%s (%s) must not be negative", description, index)
        }
        if (size < 0) {
            throw IllegalArgumentException(Concat.build(26, "negative size: ", size))
        }
        return Messages.format("%s (%s) must not be greater than size (%s)", description, index, size)
    }

    @JvmStatic
    fun isMiddleTier(state: Int): Boolean {
        return state == 2 || state == 7 || state == 3
    }

    @JvmStatic
    fun outranks(state: Int, other: Int): Boolean {
        // 5 outranks any other state, 6 any but 5 and 6, and 4 any but 4. 3 outranks 1, 2, 7 and
        // 8, and 2 outranks 1 and 8. Every other state, such as 7, outranks nothing.
        if (state == 5 && other != 5) {
            return true
        }
        if (state == 6 && other != 6 && other != 5) {
            return true
        }
        if (state == 4 && other != 4) {
            return true
        }
        if (state == 3 && (other == 2 || other == 7 || other == 1 || other == 8)) {
            return true
        }
        return state == 2 && (other == 1 || other == 8)
    }

    @JvmStatic
    fun isTopTier(state: Int): Boolean {
        return state == 5 || state == 6 || state == 4
    }
}
