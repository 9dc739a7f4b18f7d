/*
 * Returns a preset size unchanged; resolvers compare and hash by that size, so equal PixelSizes
 * make equal resolvers.
 */
package app.size

internal class RealSizeResolver(private val size: Size) : SizeResolver {

    override suspend fun resolve(): Size {
        return size
    }

    override fun equals(other: Any?) =
        this === other || other is RealSizeResolver && size == other.size

    override fun hashCode(): Int {
        return size.hashCode()
    }

    override fun toString(): String {
        return "RealSizeResolver(size=$size)"
    }
}
