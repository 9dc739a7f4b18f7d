/*
 * Room row in pending_record_images for one image of a pending record: its path, position, status
 * and an optional four-corner boundary kept as eight nullable floats. The toQuadrilateral property
 * turns those floats into a Quadrilateral only when every one of them is set, so a partly filled
 * boundary counts as no boundary.
 */
package app.localdb

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.belmerix.speechify2.localDatabase.ImageStatus

@Entity(
    tableName = "pending_record_images"
)
data class PendingRecordImage(
    @JvmField val path: String,
    @JvmField val recordId: Long,
    @JvmField val index: Int,
    @JvmField var status: ImageStatus,
    @PrimaryKey(autoGenerate = true)
    @JvmField val uid: Long,
    @JvmField var boundaryPoint1x: Float?,
    @JvmField var boundaryPoint1y: Float?,
    @JvmField var boundaryPoint2x: Float?,
    @JvmField var boundaryPoint2y: Float?,
    @JvmField var boundaryPoint3x: Float?,
    @JvmField var boundaryPoint3y: Float?,
    @JvmField var boundaryPoint4x: Float?,
    @JvmField var boundaryPoint4y: Float?,
) {
    /**
     * Recomputed on each read; for example, a row with only point 1 set yields null.
     */
    val toQuadrilateral
        get(): Quadrilateral? {
            if (boundaryPoint1x != null &&
                boundaryPoint1y != null &&
                boundaryPoint2x != null &&
                boundaryPoint2y != null &&
                boundaryPoint3x != null &&
                boundaryPoint3y != null &&
                boundaryPoint4x != null &&
                boundaryPoint4y != null
            )
                // The !! are needed because these are mutable properties, which the null checks
                // above cannot smart-cast.
                return Quadrilateral(
                    boundaryPoint1x!!,
                    boundaryPoint1y!!,
                    boundaryPoint2x!!,
                    boundaryPoint2y!!,
                    boundaryPoint3x!!,
                    boundaryPoint3y!!,
                    boundaryPoint4x!!,
                    boundaryPoint4y!!
                )

            return null
        }
}
