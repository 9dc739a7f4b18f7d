package sk

import kotlin.reflect.KDeclarationContainer

/**
 * A container of a JVM [Class].
 */
interface JvmClassContainer : KDeclarationContainer {
    /**
     * The JVM [Class] object held by this container.
     */
    val jClass: Class<*>
}
