/*
 * Room queries over three tables: users, tusers (the same columns as users) and marks. Inserts
 * into users use REPLACE, so a row with an existing userUid overwrites it. Inserts into tusers and
 * marks use the default strategy, so a duplicate key fails. List queries on users and tusers
 * return at most 4000 rows, ordered by tableNumber.
 */
package app.calvalix.timebooklogin.core.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.calvalix.timebooklogin.model.User
import app.calvalix.timebooklogin.model.UserLoginMark
import app.calvalix.timebooklogin.model.UserTemp

@Dao
interface TabletDao {

    @Query("DELETE FROM tusers WHERE userUid = :userId")
    fun deleteUserTempById(userId: String):Int

    @Insert()
    fun addUserTemp(user: UserTemp)


    @Delete()
    fun deleteUserTemp(user: UserTemp)

    @Update()
    fun updateUserTemp(user: UserTemp)

    /**
     * Rows past the first 4000 by tableNumber are never returned.
     */
    @Query("SELECT * FROM tusers ORDER BY tableNumber LIMIT 4000")
    fun getTempUsers(): List<UserTemp>

    @Query("SELECT COUNT(*) FROM tusers")
    fun getCountTemp(): Int

    @Query("SELECT * FROM users WHERE userUid = :userUid")
    fun getUserByUid(userUid: String): User

    @Query("SELECT * FROM tusers WHERE userUid = :userUid")
    fun getTempUserByUid(userUid: String): UserTemp

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addUser(user: User)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addUsers(user: List<User>)

    /**
     * Returns the autoincrement id given to the new mark.
     */
    @Insert
    fun addMark(userMark: UserLoginMark): Long

    /**
     * Returns the number of rows removed, matched by primary key id; 0 if none matched.
     */
    @Delete
    fun delete(userMark: UserLoginMark): Int

    @Delete
    fun delete(user: User)

    @Update
    fun updateUser(user: User)

    @Update()
    fun updateMark(mark: UserLoginMark)

    @Query("DELETE FROM marks WHERE id = :userMarkId")
    fun deleteById(userMarkId: Long): Int

    @Query("DELETE FROM marks")
    fun clearMarksTable()

    @Query("SELECT COUNT(*) FROM users")
    fun getCount(): Int

    /**
     * Returns only the descriptor blobs, one per user row, with no user identity attached.
     */
    @Query("SELECT descriptor FROM users")
    fun getUsersDeskr(): List<ByteArray>

    @Query("SELECT * FROM users ORDER BY tableNumber LIMIT 4000")
    fun getUsers(): List<User>

    /**
     * Substring match on three columns; numbers are compared as text, so "12" matches card number
     * 51234.
     */
    @Query("SELECT * FROM users WHERE tableNumber LIKE '%' || :searchQuery || '%' " + "OR cardNumber LIKE '%' || :searchQuery || '%' " + "OR name LIKE '%' || :searchQuery || '%' ORDER BY tableNumber")
    fun getUsers(searchQuery: String): List<User>

    @Query("SELECT * FROM users WHERE cardNumber = :cardNumber")
    fun getUserByCardNumber(cardNumber: Int): User

    @Query("SELECT * FROM users WHERE cardNumber = :cardNumber")
    fun getUsersByCardNumber(cardNumber: Int): List<User>

    @Query("SELECT * FROM marks WHERE submitted = 1")
    fun getSubmittedMarks(): List<UserLoginMark>

    @Query("SELECT * FROM marks WHERE id = :markId")
    fun getMarkById(markId: Long): UserLoginMark

    @Query("SELECT * FROM marks")
    fun getMarks(): List<UserLoginMark>
}
