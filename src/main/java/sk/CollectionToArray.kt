/*
 * Copies a collection's elements into an Object array by the java.util.Collection.toArray rules,
 * treating size only as a first guess. Both functions walk the iterator, grow the array by half
 * when the collection yields more than size promised, and trim it when it yields fewer. The second
 * function reuses the caller's array when it is large enough.
 */
package sk

@JvmField
val EMPTY_ARRAY: Array<Any?> = emptyArray()

fun Collection<*>.collectionToArray(): Array<Any?> {
    if (size == 0) return EMPTY_ARRAY
    val iterator = iterator()
    if (!iterator.hasNext()) return EMPTY_ARRAY
    var result: Array<Any?> = arrayOfNulls(size)
    var index = 0
    while (true) {
        result[index++] = iterator.next()
        if (index >= result.size) {
            if (!iterator.hasNext()) return result
            // Grows by about 1.5 times: index 10 gives 31 ushr 1 = 15. ushr treats the product as
            // unsigned, so the result stays right until 3 * index + 1 passes 2^32. Beyond that,
            // newSize is no larger than index and is capped at Int.MAX_VALUE - 2.
            var newSize = (index * 3 + 1) ushr 1
            if (newSize <= index) {
                // overflow
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else {
            if (!iterator.hasNext()) return result.copyOf(index)
        }
    }
}

fun Collection<*>.collectionToArray(array: Array<Any?>): Array<Any?> {
    val size = size
    if (size == 0) {
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }
    val iterator = iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }
    // at least one element: use the given array if it is large enough, else a new one of the same component type
    var result: Array<Any?> =
            (if (size > array.size)
                java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            else array)
    var index = 0
    while (true) {
        result[index++] = iterator.next()
        if (index >= result.size) {
            if (!iterator.hasNext()) return result
            var newSize = (index * 3 + 1) ushr 1
            if (newSize <= index) {
                // overflow
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else {
            if (!iterator.hasNext()) {
                if (result === array) {
                    // As Collection.toArray(T[]) requires, the slot just after the last element is
                    // set to null when the caller's array was longer.
                    array[index] = null // null-terminate
                    return array
                } else {
                    return result.copyOf(index)
                }
            }
        }
    }
}
