/*
 * Room access to t_user, which can only clear all rows or insert a User that replaces any row with
 * the same primary key.
 */
package com.dalvomex.business.user.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.dalvomex.business.user.User

@Dao
interface UserDao {

    @Query("DELETE FROM t_user")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: User)
}
