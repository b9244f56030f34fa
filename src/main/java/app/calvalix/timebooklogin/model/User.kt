/*
 * A Room entity for the "users" table that also extends BaseObservable, so layouts bound to it
 * refresh when name is set; no other field notifies. hiddenName builds a shortened display form of
 * name, and toString and toShortString give text forms that leave some columns out.
 */
package app.calvalix.timebooklogin.model

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.calvalix.timebooklogin.BR
import java.util.Locale

@Entity(tableName = "users")
class User : BaseObservable() {

    @ColumnInfo(name = "tableNumber")
    var tableNumber: Int? = 0

    @Bindable
    @ColumnInfo(name = "name")
    var name: String? = ""
        set(value) {
            // Only this setter calls notifyPropertyChanged, so bound views notice a new name but
            // not changes to the other fields.
            field = value
            // binding id of "name"
            notifyPropertyChanged(BR.name)
        }

    @ColumnInfo(name = "descriptor")
    var descriptor: ByteArray? = ByteArray(0)

    @ColumnInfo(name = "cardNumber")
    var cardNumber: Int? = 0

    @ColumnInfo(name = "tabNumber")
    var tabNumber: String? = ""

    /**
     * userUid is the non-null primary key and defaults to an empty string, so two unsaved users
     * share the same key.
     */
    @PrimaryKey
    @ColumnInfo(name = "userUid")
    var userUid: String = ""

    @ColumnInfo(name = "imageUrl")
    var imageUrl: String? = ""

    @ColumnInfo(name = "spec")
    var spec: String? = ""

    @ColumnInfo(name = "ttl")
    var ttl: Long? = 0

    @ColumnInfo(name = "kkey")
    var kkey: String? = ""

    val hiddenName: String
        get() {
            // A null name yields an empty string.
            var name = name ?: return ""
            val parts = try {
                name.split(" ")
            } catch (_: Exception) {
                listOf<String>()
            }
            // A name of one word comes back as it is. For "Alex Lee Kim", parts are ["Alex",
            // "Lee", "Kim"], giving "Lee Kim A.".
            when (parts.size) {
                0, 1 -> return name
                else -> try {
                    return parts.subList(1, parts.size).joinToString(" ") + ' ' +
                            parts[0].firstLetter()
                } catch (_: Exception) {
                }
            }
            return name
        }

    /**
     * Returns the first character upper-cased in the default locale, followed by a period. A null
     * or empty string gives "", so a name that starts with a space ends in a trailing space.
     */
    fun String?.firstLetter(): String {
        return if (this == null || this.isEmpty()) ""
        else "${this.substring(0, 1).uppercase(Locale.getDefault())}."
    }
    /**
     * The descriptor is printed element by element. cardNumber, spec, ttl and kkey are left out.
     */
    override fun toString(): String {
        return "User(tableNumber=$tableNumber, name=$name, " +
                "descriptor=${descriptor?.contentToString()}, tabNumber=$tabNumber, " +
                "userUid=$userUid, imageUrl=$imageUrl)"
    }

    fun toShortString(): String {
        return "name=$name, userUid=$userUid, imageUrl=$imageUrl"
    }
}
