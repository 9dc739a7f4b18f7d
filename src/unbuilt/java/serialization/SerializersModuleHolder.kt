/*
 * Supplies a default module whose four empty maps make every lookup return null.
 */
package serialization

internal object SerializersModuleHolder {
    internal val defaultModule: ModuleBase =
        SerializersModuleImpl(emptyMap(), emptyMap(), emptyMap(), emptyMap())
}
