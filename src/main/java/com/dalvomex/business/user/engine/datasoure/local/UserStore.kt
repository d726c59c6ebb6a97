package com.dalvomex.business.user.engine.datasoure.local

import androidx.lifecycle.MutableLiveData
import com.dalvomex.business.user.User
import com.dalvomex.business.user.vo.AccountInfo
import com.dalvomex.business.user.vo.TicketInfo

class UserStore {

    companion object {
        fun get(): UserStore {
            return sInstance
        }

        private val sInstance: UserStore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UserStore() }
    }

    /**
     * Keyed by user id; putUser replaces any existing entry.
     */
    private val userCache = HashMap<Long, User>()

    //TODO 将ticket 存入内存
    var accountInfo: AccountInfo? = null
    val userLiveData: MutableLiveData<User> = MutableLiveData()

    private var ticketInfo: TicketInfo? = null
    private var tokenKey: String? = null
    private var tokenValue: String? = null


    var userId: Long? = null

    /**
     * Null while userId is unset or that id has no cached user.
     */
    val currentUser: User?
        get() = userCache[userId]

    fun putUser(userId: Long?, user: User?) {
        // A null id or a null user is ignored.
        if (userId != null && user != null) {
            if (userCache.contains(userId))
                userCache.put(userId, user)
            else
                userCache.put(userId, user)
        }
    }

    fun updateUser(userId: Long?, user: User?) {
        putUser(userId, user)
        // This is setValue, so it runs on the main thread only; clear() uses postValue and may run
        // on any thread.
        userLiveData.value = user
    }

    fun clear() {
        userId = null
        userCache.clear()
        accountInfo = null
        ticketInfo = null
        userLiveData.postValue(null)
        tokenKey = null
        tokenValue = null
    }

    fun getTicketString(): String? {
        return ticketInfo?.ticket
    }

}
