// Part of the Firestore stand-in (firebase-firestore is not served here): maps objects to and from
// document maps by the class's fields, named by @PropertyName on the field or its getter/setter;
// properties whose getter is @Exclude, static and transient fields are left out.
package com.google.firebase.firestore

import java.lang.reflect.Field
import java.lang.reflect.Modifier

internal object ObjectMapper {
    /**
     * Every non-static, non-transient field is mapped, private ones too; the real mapper goes by
     * public getters, setters and fields.
     */
    private fun fields(type: Class<*>): List<Field> =
        generateSequence(type) { it.superclass }.takeWhile { it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
            .toList()

    private fun accessor(field: Field, prefix: String): java.lang.reflect.Method? {
        val base = field.name.replaceFirstChar { it.uppercaseChar() }
        return generateSequence(field.declaringClass as Class<*>?) { it.superclass }
            .flatMap { it.declaredMethods.asSequence() }
            .firstOrNull { it.name == prefix + base || (prefix == "get" && it.name == "is$base") || it.name == prefix + field.name }
    }

    private fun name(field: Field): String? {
        val getter = accessor(field, "get")
        if (getter?.isAnnotationPresent(Exclude::class.java) == true || field.isAnnotationPresent(Exclude::class.java)) return null
        return field.getAnnotation(PropertyName::class.java)?.value
            ?: getter?.getAnnotation(PropertyName::class.java)?.value
            ?: accessor(field, "set")?.getAnnotation(PropertyName::class.java)?.value
            ?: field.name
    }

    @Suppress("UNCHECKED_CAST")
    fun toMap(data: Any): Map<String, Any?> = when (data) {
        is Map<*, *> -> data.entries.associate { (k, v) -> k.toString() to value(v) }
        else -> fields(data.javaClass).mapNotNull { f ->
            name(f)?.let { n ->
                f.isAccessible = true
                val v = f.get(data)
                // A null @ServerTimestamp gets the device's Timestamp.now(), where the real SDK
                // has the server fill in its own time.
                n to if (v == null && f.isAnnotationPresent(ServerTimestamp::class.java)) com.google.firebase.Timestamp.now() else value(v)
            }
        }.toMap()
    }

    private fun value(v: Any?): Any? = when (v) {
        null, is String, is Number, is Boolean, is com.google.firebase.Timestamp, is java.util.Date -> v
        is Enum<*> -> v.name
        is Map<*, *> -> toMap(v)
        is Iterable<*> -> v.map { value(it) }
        is Array<*> -> v.map { value(it) }
        else -> toMap(v)
    }

    fun <T> fromMap(data: Map<String, Any?>, type: Class<T>): T {
        if (Map::class.java.isAssignableFrom(type)) @Suppress("UNCHECKED_CAST") return data as T
        val obj = type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        for (f in fields(type)) {
            val n = name(f) ?: continue
            if (!data.containsKey(n)) continue
            f.isAccessible = true
            f.set(obj, convert(data[n], f.type))
        }
        return obj
    }

    /**
     * A string is not turned back into an enum, nor a map into a nested object, unlike the real
     * mapper.
     */
    private fun convert(v: Any?, t: Class<*>): Any? = when {
        v == null -> null
        (t == Int::class.javaPrimitiveType || t == Integer::class.java) && v is Number -> v.toInt()
        (t == Long::class.javaPrimitiveType || t == java.lang.Long::class.java) && v is Number -> v.toLong()
        (t == Double::class.javaPrimitiveType || t == java.lang.Double::class.java) && v is Number -> v.toDouble()
        (t == Float::class.javaPrimitiveType || t == java.lang.Float::class.java) && v is Number -> v.toFloat()
        t == java.util.ArrayList::class.java && v is List<*> -> ArrayList(v)
        else -> v
    }
}
