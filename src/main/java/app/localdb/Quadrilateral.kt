/*
 * Plain value holding four corner points as x/y floats, built by
 * PendingRecordImage.toQuadrilateral.
 */
package app.localdb

data class Quadrilateral(
    val point1x: Float,
    val point1y: Float,
    val point2x: Float,
    val point2y: Float,
    val point3x: Float,
    val point3y: Float,
    val point4x: Float,
    val point4y: Float,
)
