package sk

import kotlin.jvm.KotlinReflectionNotSupportedError
import kotlin.reflect.KCallable

/**
 * A reference to a JVM [Class], used when Kotlin reflection is not available.
 */
class JavaClassReference(
        override val jClass: Class<*>,
        moduleName: String
) : JvmClassContainer {
    override val members: Collection<KCallable<*>>
        get() = throw KotlinReflectionNotSupportedError()

    /**
     * Equality and hashCode use only jClass; moduleName takes no part.
     */
    override final fun equals(other: Any?): Boolean {
        return other is JavaClassReference && jClass == other.jClass
    }

    override final fun hashCode(): Int = jClass.hashCode()

    override fun toString(): String = "$jClass (Kotlin reflection is not available)"
}
