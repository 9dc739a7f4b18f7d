/*
 * Three alpha states that content drawn by a CanvasTransformer can have.
 */
package image.transform

enum class AlphaMode {
    UNCHANGED,
    TRANSLUCENT,
    OPAQUE
}
