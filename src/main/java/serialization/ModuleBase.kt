/*
 * Lookup surface for serializers. It finds polymorphic deserializers by base class and serialized
 * name, polymorphic serializers by base class and value, and contextual serializers by class and
 * type-argument serializers. dumpTo replays registrations into a collector, and every lookup may
 * return null.
 */
package serialization

import kotlin.reflect.KClass
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.modules.SerializersModuleCollector

public sealed class ModuleBase {

    public abstract fun <T : Any> getPolymorphicDeserializer(
        baseClass: KClass<in T>,
        serializedClassName: String?,
    ): DeserializationStrategy<out T>?

    public abstract fun <T : Any> getPolymorphicSerializer(
        baseClass: KClass<in T>,
        value: T,
    ): SerializationStrategy<T>?

    public abstract fun <T : Any> getContextual(
        kClass: KClass<T>,
        typeArgumentsSerializers: List<KSerializer<*>>,
    ): KSerializer<T>?

    public abstract fun dumpTo(collector: SerializersModuleCollector)
}
