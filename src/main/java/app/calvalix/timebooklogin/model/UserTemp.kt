/*
 * A data class holding the same ten columns and defaults as User, stored in the separate "tusers"
 * table. It has no data-binding notification, and userUid is again its primary key.
 */
package app.calvalix.timebooklogin.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The generated equals and hashCode compare descriptor by array reference, not by content.
 */
@Entity(tableName = "tusers")
data class UserTemp(
    @ColumnInfo(name = "tableNumber")
    var tableNumber: Int? = 0,
    @ColumnInfo(name = "name")
    var name: String? = "",
    @ColumnInfo(name = "descriptor")
    var descriptor: ByteArray? = ByteArray(0),
    @ColumnInfo(name = "cardNumber")
    var cardNumber: Int? = 0,
    @ColumnInfo(name = "tabNumber")
    var tabNumber: String? = "",
    @PrimaryKey
    @ColumnInfo(name = "userUid")
    var userUid: String = "",
    @ColumnInfo(name = "imageUrl")
    var imageUrl: String? = "",
    @ColumnInfo(name = "spec")
    var spec: String? = "",
    @ColumnInfo(name = "ttl")
    var ttl: Long? = 0,
    @ColumnInfo(name = "kkey")
    var kkey: String? = ""
)
