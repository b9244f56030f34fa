/*
 * Holds the single Room database for the app and hands out its DAO. init must run before dao(),
 * because the instance field is lateinit. Known upgrade paths from schema version 5 up to 10 are
 * applied step by step. Any other version gap falls back to destructive migration, which wipes the
 * data and resets the sync progress kept in ApplicationSettings. On every open, a callback
 * re-creates the marks, users and tusers tables if they are missing and sets a lock wait timeout.
 */
package app.calvalix.timebooklogin.core.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.log

object Database {
    /**
     * Reading this before init() throws UninitializedPropertyAccessException, so dao() depends on
     * init having run.
     */
    private lateinit var mDataBase: TabletDataBase

    /**
     * Adds ttl and kkey to users with defaults, so existing rows get 0 and an empty string.
     */
    private var MIGRATION_7_8: Migration = object : Migration(7, 8) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE users ADD COLUMN ttl INTEGER DEFAULT 0")
            database.execSQL("ALTER TABLE users ADD COLUMN kkey TEXT DEFAULT ''")
        }
    }

    /**
     * Rebuilds users with userUid as a non-null primary key: create a new table, copy the rows,
     * drop the old table, then rename the new one into place.
     */
    private var MIGRATION_8_9: Migration = object : Migration(8, 9) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Создаем новую таблицу
            database.execSQL("CREATE TABLE IF NOT EXISTS new_table " +
                    "(tableNumber INTEGER, name TEXT, descriptor BLOB, cardNumber INTEGER, tabNumber TEXT, " +
                    "userUid TEXT PRIMARY KEY NOT NULL, imageUrl TEXT, spec TEXT, ttl INTEGER, kkey TEXT)")

            // Переносим данные из старой таблицы в новую таблицу
            try {
                // A failure in this copy is only logged, and the migration goes on: the DROP and
                // RENAME below still run.
                database.execSQL("INSERT INTO new_table " +
                        "(tableNumber, name, descriptor, cardNumber, tabNumber, userUid, imageUrl, spec, ttl, kkey) " +
                        "SELECT tableNumber, name, descriptor, cardNumber, tabNumber, userUid, imageUrl, spec, ttl, kkey " +
                        "FROM users")
            } catch (e: Exception) {
                log.e("MIGRATION_8_9", e)
            }

            // Удаляем старую таблицу
            database.execSQL("DROP TABLE users")

            // Переименовываем новую таблицу в старое имя
            database.execSQL("ALTER TABLE new_table RENAME TO users")
        }
    }

    /**
     * Only creates the tusers table, which has the same columns and key as users; onOpen runs the
     * same statement.
     */
    private val MIGRATION_9_10: Migration = object : Migration(9, 10) {
        override fun migrate(db: SupportSQLiteDatabase) {
            val SQL_TEMP_CREATE = "CREATE TABLE IF NOT EXISTS `tusers` (\n" +
                    "    `tableNumber` INTEGER,\n" +
                    "    `name` TEXT,\n" +
                    "    `descriptor` BLOB,\n" +
                    "    `cardNumber` INTEGER,\n" +
                    "    `tabNumber` TEXT,\n" +
                    "    `userUid` TEXT NOT NULL,\n" +
                    "    `imageUrl` TEXT,\n" +
                    "    `spec` TEXT,\n" +
                    "    `ttl` INTEGER,\n" +
                    "    `kkey` TEXT,\n" +
                    "    PRIMARY KEY(`userUid`)\n" +
                    ")"

            db.execSQL(SQL_TEMP_CREATE)
        }
    }

    /**
     * Adds spec to users, defaulting to an empty string for existing rows.
     */
    private var MIGRATION_5_6: Migration = object : Migration(5, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE users ADD COLUMN spec TEXT DEFAULT ''")
        }
    }

    /**
     * Adds tabNumber to users, defaulting to an empty string for existing rows.
     */
    var MIGRATION_6_7: Migration = object : Migration(6, 7) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE users ADD COLUMN tabNumber TEXT DEFAULT ''")
        }
    }


    /**
     * Calling this again replaces the stored instance. allowMainThreadQueries lets DAO calls run
     * on the UI thread, and WAL lets reads proceed while a write is in progress.
     */
    fun init(context: Context, name: String) {
        mDataBase = Room.databaseBuilder(
            context, TabletDataBase::class.java, name
        )
            .setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING)
            .addMigrations(MIGRATION_5_6,
                MIGRATION_6_7,
                MIGRATION_7_8,
                MIGRATION_8_9,
                MIGRATION_9_10)
            .fallbackToDestructiveMigration()
            .allowMainThreadQueries()
            .addCallback(object : RoomDatabase.Callback() {
                // Runs on each open. Each CREATE IF NOT EXISTS is in its own try block, so one
                // failure is logged without skipping the others.
                override fun onOpen(db: SupportSQLiteDatabase) {
                    super.onOpen(db)
                    try {
                        // latitude, longitude and elevation are NOT NULL, so every mark row must
                        // carry all three coordinates.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `marks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER, `user_id` TEXT, `track_type` INTEGER, `image` TEXT, `submitted` INTEGER, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `elevation` REAL NOT NULL)")
                    } catch (e: Exception){
                        log.e("Database-onOpen", e)
                    }

                    try {
                        db.execSQL("CREATE TABLE IF NOT EXISTS users (tableNumber INTEGER, name TEXT, descriptor BLOB, cardNumber INTEGER, tabNumber TEXT, userUid TEXT PRIMARY KEY NOT NULL, imageUrl TEXT, spec TEXT, ttl INTEGER, kkey TEXT)")
                    } catch (e: Exception){
                        log.e("Database-onOpen2", e)
                    }

                    try {
                        val SQL_TEMP_CREATE = "CREATE TABLE IF NOT EXISTS `tusers` (\n" +
                                "    `tableNumber` INTEGER,\n" +
                                "    `name` TEXT,\n" +
                                "    `descriptor` BLOB,\n" +
                                "    `cardNumber` INTEGER,\n" +
                                "    `tabNumber` TEXT,\n" +
                                "    `userUid` TEXT NOT NULL,\n" +
                                "    `imageUrl` TEXT,\n" +
                                "    `spec` TEXT,\n" +
                                "    `ttl` INTEGER,\n" +
                                "    `kkey` TEXT,\n" +
                                "    PRIMARY KEY(`userUid`)\n" +
                                ")"

                        db.execSQL(SQL_TEMP_CREATE)

                    } catch (e: Exception){
                        log.e("Database-onOpen2", e)
                    }
                    try {
                        db.query("PRAGMA busy_timeout = 5000").close()
                        // The journal mode is read back only for logging, to show whether WAL took
                        // effect.
                        db.query("PRAGMA journal_mode").use { c ->
                            if (c.moveToFirst()) log.d("DB", "journal_mode=" + c.getString(0))
                        }
                    } catch (e: Exception) {
                        log.e("PRAGMA busy_timeout", e)
                    }
                }

                // After the tables are wiped, the sync counters and identifiers are cleared so
                // that they match the now-empty database.
                override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
                    super.onDestructiveMigration(db)
                    ApplicationSettings.lastSuccessDataBaseSyncTime = 0
                    ApplicationSettings.nextSyncAt = 0
                    ApplicationSettings.lastPage = 0
                    ApplicationSettings.loadedFullSync = false
                    ApplicationSettings.fullSyncIdentInProgress = null
                    ApplicationSettings.syncIdent = null
                }
            }).build()

    }

    fun dao(): TabletDao  {
        return mDataBase.Dao()
    }
}
