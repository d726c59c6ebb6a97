/*
 * Declares the Room database holding User and AccountInfo tables and exposes their DAOs. Callers
 * get the single process-wide instance through getDatabase, which builds it once on first use and
 * returns the cached copy afterwards.
 */
package com.dalvomex.business.source

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dalvomex.business.user.User
import com.dalvomex.business.user.dao.AccountInfoDao
import com.dalvomex.business.user.dao.UserDao
import com.dalvomex.business.user.vo.AccountInfo

/**
 * With version 1 and no migrations added in the builder, any entity schema change needs a version
 * bump plus a migration, or Room fails when opening the existing file.
 */
@Database(entities = arrayOf(User::class, AccountInfo::class), version = 1, exportSchema = false)
abstract class MyDatabase : RoomDatabase() {
    companion object {

        /**
         * Volatile makes an instance written inside the lock visible to threads that read it on
         * the unlocked fast path.
         */
        @Volatile
        private var instance: MyDatabase? = null

        // double-checked lazy creation of the single database instance
        fun getDatabase(context: Context): MyDatabase {
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }
        }

        private fun buildDatabase(context: Context): MyDatabase {
            // Using the application context keeps the long-lived instance from holding an
            // Activity.
            return Room.databaseBuilder(context.applicationContext, MyDatabase::class.java, "runpaycampus.db").build()
        }
    }

    /**
     * Room generates the implementations of these DAO getters.
     */
    abstract val accountInfoDao: AccountInfoDao

    abstract val userDao: UserDao
}
