package app.localdb

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.belmerix.speechify2.localDatabase.ImageStatus

@Entity(
    tableName = "pending_record_images"
)
/**
 * One image per row, ordered within its record by index; status and boundary fields are mutable.
 */
data class PendingRecordImage(
    val path: String,
    val recordId: Long,
    val index: Int,
    var status: ImageStatus,
    @PrimaryKey(autoGenerate = true)
    val uid: Long,
    var boundaryPoint1x: Float?,
    var boundaryPoint1y: Float?,
    var boundaryPoint2x: Float?,
    var boundaryPoint2y: Float?,
    var boundaryPoint3x: Float?,
    var boundaryPoint3y: Float?,
    var boundaryPoint4x: Float?,
    var boundaryPoint4y: Float?,
) {
    /**
     * Null unless all eight boundary coordinates are set; any partial set yields null.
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
                // The !! reads are needed because mutable properties are not smart-cast after the
                // null checks.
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
