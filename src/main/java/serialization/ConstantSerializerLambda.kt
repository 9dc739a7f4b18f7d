/*
 * Returns the same held serializer whatever type-argument serializers it receives, an empty list
 * included.
 */
package serialization

import kotlinx.serialization.KSerializer

internal class ConstantSerializerLambda(private val serializer: KSerializer<Any>) :
    Function1<List<KSerializer<*>>, KSerializer<*>> {
    override fun invoke(it: List<KSerializer<*>>) = serializer
}
