package app.size

/**
 * A class that knows how to resolve the size of image.
 */
fun interface SizeResolver {

    /**
     * Suspending, so an implementation can wait, for example until a view is laid out.
     */
    suspend fun resolve(): Size

    companion object {
        const val ZERO = 0
    }
}
