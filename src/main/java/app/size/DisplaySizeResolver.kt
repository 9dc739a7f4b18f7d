/*
 * Resolves the size as the pixel dimensions of the Context's display; equality and hashing use
 * only that Context.
 */
package app.size

import android.content.Context

/**
 * A [SizeResolver] that measures the device's screen size.
 */
internal class DisplaySizeResolver(private val context: Context) : SizeResolver {

    override suspend fun resolve(): Size {
        val metrics = context.resources.displayMetrics
        // PixelSize throws on a zero or negative dimension, so both display metrics must be
        // positive.
        return PixelSize(
            width = metrics.widthPixels,
            height = metrics.heightPixels
        )
    }

    override fun equals(other: Any?) =
        this === other || other is DisplaySizeResolver && context == other.context

    override fun hashCode(): Int {
        return context.hashCode()
    }

    override fun toString(): String {
        return "DisplaySizeResolver(context=$context)"
    }
}
