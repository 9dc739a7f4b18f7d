package sk

/**
 * A container of a JVM [Class].
 */
interface JvmClassContainer : yk.c_2 {
    /**
     * The JVM [Class] object held by this container.
     */
    val jClass: Class<*>
}
