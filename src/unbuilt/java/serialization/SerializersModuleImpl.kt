/*
 * Map-backed ModuleBase. Contextual lookups go through per-class providers, and polymorphic
 * serializers are keyed by base class and exact runtime class. Deserializers are keyed by base
 * class and name, with a per-base-class default function as fallback. dumpTo replays contextual
 * entries, then polymorphic pairs, then defaults to a collector.
 */
package serialization

import kotlin.reflect.KClass
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy

internal class SerializersModuleImpl(
    private val contextualProviders: Map<KClass<*>, SerializerProvider>,
    private val polymorphicSerializers: Map<KClass<*>, Map<KClass<*>, KSerializer<*>>>,
    private val polymorphicNamedSerializers: Map<KClass<*>, Map<String, KSerializer<*>>>,
    private val polymorphicDefaultProviders: Map<KClass<*>, (String?) -> DeserializationStrategy<*>?>,
) : ModuleBase() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> getContextual(
        kClass: KClass<T>,
        typeArgumentsSerializers: List<KSerializer<*>>,
    ): KSerializer<T>? {
        // Matches only the exact KClass; a NullProvider yields null and an UnsupportedProvider
        // throws. The cast checks only for KSerializer, since T is erased.
        return contextualProviders[kClass]?.provide(typeArgumentsSerializers) as? KSerializer<T>
    }

    override fun <T : Any> getPolymorphicSerializer(
        baseClass: KClass<in T>,
        value: T,
    ): SerializationStrategy<T>? {
        // Non-instances give null; otherwise the lookup uses the exact runtime class of value, so
        // a subclass of a registered class finds nothing.
        if (baseClass.java.isInstance(value)) {
            @Suppress("UNCHECKED_CAST")
            return polymorphicSerializers[baseClass]?.get(value::class) as? SerializationStrategy<T>
        }
        return null
    }

    /**
     * The default function runs only when the named map gives null, and it receives the same name,
     * which may itself be null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> getPolymorphicDeserializer(
        baseClass: KClass<in T>,
        serializedClassName: String?,
    ): DeserializationStrategy<out T>? =
        (polymorphicNamedSerializers[baseClass]?.get(serializedClassName)
            ?: polymorphicDefaultProviders[baseClass]?.invoke(serializedClassName)) as DeserializationStrategy<out T>?

    @Suppress("UNCHECKED_CAST")
    override fun dumpTo(collector: SerializersModuleCollector) {
        // Both provider kinds reach the collector with null in place of a serializer.
        contextualProviders.forEach { (kClass, provider) ->
            when (provider) {
                is SerializerProvider.NullProvider -> collector.contextual(kClass, null)
                is SerializerProvider.UnsupportedProvider -> collector.contextualWithProvider(kClass, null)
            }
        }
        polymorphicSerializers.forEach { (baseClass, implsMap) ->
            implsMap.forEach { (actualClass, serializer) ->
                collector.polymorphic(baseClass, actualClass, serializer)
            }
        }
        polymorphicDefaultProviders.forEach { (kClass, impl) ->
            collector.polymorphicDefault(kClass, impl)
        }
    }
}
