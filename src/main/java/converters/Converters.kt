package converters

import androidx.room.TypeConverter
import com.belmerix.speechify2.localDatabase.ImageStatus
import com.belmerix.speechify2.models.Record
import java.util.Date

/** Room type converters: Record.Type and ImageStatus by name, Date as epoch milliseconds. */
class Converters(@Suppress("UNUSED_PARAMETER") flags: Int = 0) {
    @TypeConverter
    fun toRecordType(value: String?): Record.Type = value?.let { Record.Type.valueOf(it) } ?: Record.Type.UNKNOWN

    @TypeConverter
    fun fromRecordType(type: Record.Type): String = type.name

    @TypeConverter
    fun toDate(value: Long?): Date? = value?.let { Date(it) }

    /** Same as toDate (the name ProcessedPageDao uses); not a second converter. */
    fun fromTimestamp(value: Long?): Date? = toDate(value)

    @TypeConverter
    fun fromDate(date: Date?): Long? = date?.time

    @TypeConverter
    fun toImageStatus(value: String): ImageStatus = ImageStatus.valueOf(value)

    @TypeConverter
    fun fromImageStatus(status: ImageStatus): String = status.name
}
