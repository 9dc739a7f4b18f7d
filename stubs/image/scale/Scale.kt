// Stands in for Coil 1.x's coil.size.Scale (Coil is not served).
package image.scale

enum class Scale {
    FILL,
    FIT
}
