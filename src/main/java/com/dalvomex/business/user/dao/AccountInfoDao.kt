/*
 * Room access to t_account_info: load every row, insert with replace, or clear the table.
 */
package com.dalvomex.business.user.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.dalvomex.business.user.vo.AccountInfo

import io.reactivex.Flowable

@Dao
interface AccountInfoDao {

    /**
     * Room re-emits the list whenever the table changes, so this stream stays open. An empty table
     * gives an empty list.
     */
    @Query("SELECT * FROM t_account_info ")
    fun loadAll(): Flowable<List<AccountInfo>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(accountInfo: AccountInfo)

    @Query("DELETE FROM t_account_info")
    fun deleteAll()
}
