/*
 * Turns a list of type-argument serializers into a serializer; the two nested providers give fixed
 * outcomes, one always throwing and one always returning null.
 */
package serialization

import kotlinx.serialization.KSerializer

public sealed class SerializerProvider {

    public abstract fun provide(typeArgumentsSerializers: List<KSerializer<*>>): KSerializer<*>?

    internal class UnsupportedProvider : SerializerProvider() {
        override fun provide(typeArgumentsSerializers: List<KSerializer<*>>): KSerializer<*>? {
            // Throws on every call, so getContextual passes this exception on instead of returning
            // null.
            throw NullPointerException()
        }
    }

    internal class NullProvider : SerializerProvider() {
        override fun provide(typeArgumentsSerializers: List<KSerializer<*>>): KSerializer<*>? {
            return null
        }

        // Instances hold no serializer, so any two of them are equal.
        override fun equals(other: Any?): Boolean = other is NullProvider

        override fun hashCode(): Int = NullProvider::class.hashCode()
    }
}
