/*
 * Declares the Room database at schema version 10, with tables for marks, users and tusers, and
 * exposes TabletDao through Dao(); the schema is not exported.
 */
package app.calvalix.timebooklogin.core.database

import androidx.room.Database
import androidx.room.RoomDatabase
import app.calvalix.timebooklogin.model.User
import app.calvalix.timebooklogin.model.UserLoginMark
import app.calvalix.timebooklogin.model.UserTemp

@Database(
    entities = [UserLoginMark::class, User::class,
        UserTemp::class],
    version = 10, exportSchema = false
)
abstract class TabletDataBase : RoomDatabase() {
    abstract fun Dao(): TabletDao
}
