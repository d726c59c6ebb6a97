/*
 * A process-wide in-memory session cache, reached through several accessors that all return the
 * same instance. It holds the current user id, users cached by id, the account info, ticket and
 * token fields, and a LiveData for user changes. currentUser looks the id up in the cache, so it
 * stays null until setCurrentUserId and putUser or updateUser supply the same id. clear resets
 * every field and posts null to observers.
 */
package com.dalvomex.business.user.engine.datasoure.local

import androidx.lifecycle.MutableLiveData
import com.dalvomex.business.user.User
import com.dalvomex.business.user.vo.AccountInfo
import com.dalvomex.business.user.vo.TicketInfo

class UserStore {

    companion object UserStoreAccess {
        fun get(): UserStore {
            return instance
        }

        @JvmField
        val instance = UserStore()

        fun instance() = instance

        fun getInstance() = instance

        fun getUserStore() = instance
    }

    private val userCache = HashMap<Long, User>()

    //TODO 将ticket 存入内存
    var accountInfo: AccountInfo? = null
    val userLiveData: MutableLiveData<User> = MutableLiveData()

    private var ticketInfo: TicketInfo? = null
    private var tokenKey: String? = null
    private var tokenValue: String? = null


    @JvmField
    var userId: Long? = null

    val currentUser: User?
        get() = userCache[userId]

    fun getUserId() = userId

    fun getUid() = userId

    fun currentUser() = currentUser

    fun getUser() = currentUser

    fun getUserInfo() = currentUser

    fun getUserStateLiveData() = userLiveData

    fun setCurrentUserId(userId: Long?) {
        this.userId = userId
    }

    fun saveAccountInfo(accountInfo: AccountInfo) {
        this.accountInfo = accountInfo
    }

    fun saveUser(userId: Long?, user: User?) = updateUser(userId, user)

    fun putUser(userId: Long?, user: User?) {
        if (userId != null && user != null) {
            // Both branches put, so a newer user replaces the cached one for that id.
            if (userCache.contains(userId))
                userCache.put(userId, user)
            else
                userCache.put(userId, user)
        }
    }

    fun updateUser(userId: Long?, user: User?) {
        putUser(userId, user)
        // A null user is still published to observers even though putUser skips caching it, and
        // this setValue must run on the main thread.
        userLiveData.value = user
    }

    fun clear() {
        userId = null
        userCache.clear()
        accountInfo = null
        ticketInfo = null
        // postValue, unlike setValue, works off the main thread, which clearAccount relies on.
        userLiveData.postValue(null)
        tokenKey = null
        tokenValue = null
    }

    fun getTicket() = getTicketString()

    fun getTicketString(): String? {
        return ticketInfo?.ticket
    }

}
