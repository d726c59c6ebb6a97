/*
 * Keeps the single signed-in account and the user records in the database, and mirrors the account
 * into the shared UserStore. saveAccount replaces any stored account with one whose token is
 * encoded. getAccount serves the cached copy first, and otherwise reads the first stored row.
 * clearAccount empties the memory cache and both tables on the io scheduler.
 */
package com.dalvomex.business.user.engine.datasoure.local

import com.dalvomex.business.source.MyDatabase
import com.dalvomex.business.user.User
import com.dalvomex.business.user.vo.AccountInfo
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class UserLocalDataSourceImpl(
        private val db: MyDatabase
) {

    fun saveAccount(accountInfo: AccountInfo) {
        db.runInTransaction {
            // Deleting first leaves at most one account row, and the transaction rolls the delete
            // back if the insert throws.
            db.accountInfoDao.deleteAll()
            db.accountInfoDao.insert(AccountInfo(accountInfo.uid, encodeToken(accountInfo.accessToken)).also {
                it.newUser = accountInfo.newUser
                UserStore.get().accountInfo = it
            })
        }
    }

    fun getAccount(): Flowable<AccountInfo> {
        if (UserStore.get().accountInfo != null)
            return Flowable.just(UserStore.get().accountInfo!!)
        else return loadFirstAccount()
    }

    private fun loadFirstAccount(): Flowable<AccountInfo> {
        return db.accountInfoDao.loadAll().flatMap {
            // An empty table emits a placeholder with uid 0 instead of emitting nothing.
            if (it.isEmpty()) Flowable.just(AccountInfo(0)) else Flowable.just(it[0])
        }
    }

    fun saveUser(user: User?) {
        if (user == null)
            return
        db.runInTransaction {

            db.userDao.insert(user)
        }
    }

    fun clearAccount() {
        Single.create<Boolean> {
            // UserStore.clear posts its LiveData update, which is allowed on this io thread.
            UserStore.get().clear()
            db.accountInfoDao.deleteAll()
            db.userDao.deleteAll()
            it.onSuccess(true)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    // first char is shifted left, the rest are bit-inverted
    private fun encodeToken(token: String?): String? {
        if (token == null)
            return null
        // For "ab": 'a' (97) shl 1 gives 194, and 'b' (98) inverted gives 65437 once toChar keeps
        // the low 16 bits.
        val chars = token.toCharArray()
        val chars2 = CharArray(chars.size)
        chars.forEachIndexed { index, aChar ->
            chars2[index] = if (index == 0)
                ((aChar.toInt()) shl 1).toChar()
            else {
                (aChar.toInt()).inv().toChar()
            }
        }
        return String(chars2)

    }
}
