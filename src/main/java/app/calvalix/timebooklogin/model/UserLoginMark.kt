package app.calvalix.timebooklogin.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One check-in or check-out kept in the `marks` table until the server has it. The columns are
 * the ones Database.onOpen creates: time in seconds, the employee uid, the direction (0 in, 1 out),
 * the path of the mark photo ("" when there is none) and the location (0 when unknown).
 */
@Entity(tableName = "marks")
data class UserLoginMark(
    @ColumnInfo(name = "time")
    var time: Long?,
    @ColumnInfo(name = "user_id")
    var userUid: String?,
    @ColumnInfo(name = "track_type")
    var trackType: Int?,
    @ColumnInfo(name = "image")
    var imagePath: String?,
    @ColumnInfo(name = "latitude")
    var latitude: Float,
    @ColumnInfo(name = "longitude")
    var longitude: Float,
    @ColumnInfo(name = "elevation")
    var elevation: Float
) {
    /**
     * 0 until the row is inserted; Room then assigns it.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Long = 0

    /**
     * Set once the mark is confirmed on screen; only such marks are sent while the confirm and
     * cancel buttons are shown.
     */
    @ColumnInfo(name = "submitted")
    var submitted: Boolean? = false
}
