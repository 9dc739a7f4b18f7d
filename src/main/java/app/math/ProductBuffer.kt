/*
 * Allocates a float buffer sized to the product of values, so [2,3,4] gives 24; an empty array
 * throws.
 */
package app.math

class ProductBuffer(var values: IntArray) {
    var size = product(values)
    var buffer = FloatArray(size)

    companion object {
        private fun product(values: IntArray): Int =
            values.reduceOrNull(Int::times) ?: throw UnsupportedOperationException("Empty array can't be reduced.")
    }
}
