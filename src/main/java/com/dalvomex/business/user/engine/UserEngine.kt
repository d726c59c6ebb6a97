/*
 * Wraps the user service API for login, logout, account deletion, profile edits, the school,
 * college, grade and class lookups, and student registration. Each request runs on the IO
 * scheduler and delivers its result on the Android main thread. Login and account-deletion calls
 * subscribe internally and report their outcome through LoginStateCenter state codes, while most
 * other calls return the stream for the caller to subscribe to. A successful login sets the RxNet
 * token and stores the account both in UserStore and in the database-backed local source;
 * clearSession resets the token, the login preference and the stored account.
 */
package com.dalvomex.business.user.engine

import io.reactivex.schedulers.Schedulers
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.velrovo.utilscore.util.EncryptUtils
import com.alibaba.fastjson.JSONObject
import com.dalvomex.business.key.KeyCenter
import com.dalvomex.business.source.AppPreferences
import com.dalvomex.business.source.MyDatabase
import com.dalvomex.business.user.User
import com.dalvomex.business.user.api.UserApi
import com.dalvomex.business.user.engine.datasoure.local.LoginStateCenter
import com.dalvomex.business.user.engine.datasoure.local.UserLocalDataSourceImpl
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.dalvomex.business.user.vo.AccountInfo
import com.dalvomex.business.user.vo.ClassVo
import com.dalvomex.business.user.vo.CollegeVo
import com.dalvomex.business.user.vo.GradeVo
import com.dalvomex.business.user.vo.SchoolVo
import com.dalvomex.common.common.ServiceResult
import com.dalvomex.common.net.ErrorThrowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Flowable
import io.reactivex.Single
import org.net.rxnet.RxNet
import org.net.rxnet.util.RequestBodyUtils

class UserEngine(
    private val userApi: UserApi,
    private val database: MyDatabase
) {

    /**
     * Created on first use, so the database-backed source is built only when a login, refresh,
     * account read or session clear needs it.
     */
    private val userLocalDataSourceImpl by lazy {
        UserLocalDataSourceImpl(database)
    }

    /**
     * Sets login state 100 before the request, then posts phone and code as a JSON body.
     * handleLoginResult turns a failed ServiceResult into an error, so server rejections and
     * network failures both reach loginFail, which records code 102 and clears the session. The
     * returned Disposable is the only handle for cancelling the request.
     */
    fun loginBySms(phone: String, smsCode: String): Disposable {
        LoginStateCenter.getInstance().setLoginState(100)
        val params = mutableMapOf<String, String>()
        params["phone"] = phone
        params["verificationCode"] = smsCode
        val body = RequestBodyUtils.createJsonBody(JSONObject.toJSONString(params))
        return userApi.loginSmsCode(body)
            .flatMap(Function<ServiceResult<AccountInfo>, Flowable<AccountInfo>> {
                handleLoginResult(it)
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                SmsLoginConsumer,
                Consumer<Throwable> {
                    loginFail(it)
                }
            )
    }

    /**
     * Follows the same flow as loginBySms, but the password is sent as its MD5 hex string, so the
     * plain password never goes into the request body.
     */
    fun loginByPassword(phone: String, password: String): Disposable {
        LoginStateCenter.getInstance().setLoginState(100)
        val params = mutableMapOf<String, String>()
        params["phone"] = phone
        params["password"] = EncryptUtils.encryptMD5ToString(password)
        val body = RequestBodyUtils.createJsonBody(JSONObject.toJSONString(params))
        return userApi.loginPsd(body)
            .flatMap(Function<ServiceResult<AccountInfo>, Flowable<AccountInfo>> { handleLoginResult(it) })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                PasswordLoginConsumer,
                Consumer<Throwable> {
                    loginFail(it)
                }
            )
    }

    /**
     * Unlike the lookups below, this returns a Single, so callers get exactly one result or an
     * error.
     */
    fun sendSmsCode(phone: String, smsType: Int): Single<ServiceResult<Any>> {
        return userApi.sendSmsCode(phone, smsType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * First step of the school, college, grade and class chain: each later call takes an id chosen
     * from the list returned by the previous one.
     */
    fun getSchools(): Flowable<ServiceResult<List<SchoolVo>>> {
        return userApi.getSchoolList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getColleges(schoolId: String): Flowable<ServiceResult<List<CollegeVo>>> {
        return userApi.getCollegeList(schoolId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getGrades(collegeId: String): Flowable<ServiceResult<List<GradeVo>>> {
        return userApi.getGradeList(collegeId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getClasses(gradeId: String): Flowable<ServiceResult<List<ClassVo>>> {
        return userApi.getClassList(gradeId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends the four ids from that chain, together with the name and student number, as one JSON
     * object; the map keys become the JSON field names unchanged.
     */
    fun addStudent(
        schoolId: String,
        collegeId: String,
        gradeId: String,
        classId: String,
        name: String,
        studentNumber: String
    ): Flowable<ServiceResult<Any>> {
        val params = mutableMapOf<String, String>()
        params["schoolId"] = schoolId
        params["collegeId"] = collegeId
        params["gradeId"] = gradeId
        params["classId"] = classId
        params["name"] = name
        params["studentNumber"] = studentNumber
        val requestObj = RequestBodyUtils.createJsonBody(JSONObject.toJSONString(params))
        return userApi.addStudent(requestObj)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Returns nothing, so the caller cannot cancel it. A successful result is cached in UserStore
     * and the database before it is emitted. A failed result or null data becomes an
     * ErrorThrowable, and retry(3) resubscribes, giving up to four requests in total. Only a
     * success consumer is passed to subscribe, so a fourth failure goes to RxJava's global error
     * handler.
     */
    fun refreshUserInfo() {
        userApi.getUserInfo()
            .flatMap(Function<ServiceResult<User>, Flowable<User>> { data ->
                val user = data.data
                if (data.isSuccess && user != null) {
                    //缓存用户信息
                    UserStore.getInstance().putUser(user.uid, user)
                    userLocalDataSourceImpl.saveUser(user)
                    Flowable.just(user)
                } else {
                    // A missing code is reported as 0.
                    Flowable.error<User>(ErrorThrowable(data.message, data.code ?: 0))
                }
            })
            .retry(3L)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UserInfoPublisher)
    }

    /**
     * Takes a URL rather than image bytes; the request body carries only the headImgUrl field.
     */
    fun uploadAvatar(headImgUrl: String): Flowable<ServiceResult<Any>> {
        val params = mutableMapOf<String, String>()
        params["headImgUrl"] = headImgUrl
        val body = RequestBodyUtils.createJsonBody(JSONObject.toJSONString(params))
        return userApi.uploadAvatar(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * These single-field updates pass the raw string straight to UserApi with no local checks, and
     * none of them change the cached User; refreshUserInfo has to run afterwards for the cache to
     * reflect the change.
     */
    fun updateHeight(height: String): Flowable<ServiceResult<Any>> {
        return userApi.updateHeight(height)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun updateWeight(weight: String): Flowable<ServiceResult<Any>> {
        return userApi.updateWeight(weight)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun updateSex(sex: String): Flowable<ServiceResult<Any>> {
        return userApi.updateSex(sex)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun updateNick(nickName: String): Flowable<ServiceResult<Any>> {
        return userApi.updateNick(nickName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun updateBirthday(birthday: String): Flowable<ServiceResult<Any>> {
        return userApi.updateBirthday(birthday)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Posts the same body shape as verifyPhoneForLogin, but to a different endpoint.
     */
    fun verifyPhone(phone: String, verificationCode: String): Flowable<ServiceResult<Any>> {
        val params = mutableMapOf<String, String>()
        params["phone"] = phone
        params["verificationCode"] = verificationCode
        val body = RequestBodyUtils.createJsonBody(JSONObject.toJSONString(params))

        return userApi.verificationPhone(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Each password is MD5-hashed separately, so equal inputs still produce equal strings in the
     * body.
     */
    fun modifyPassword(
        phone: String,
        newPassword: String,
        confirmPassword: String
    ): Flowable<ServiceResult<Any>> {
        val params = mutableMapOf<String, String>()
        params["phone"] = phone
        params["newPassword"] = EncryptUtils.encryptMD5ToString(newPassword)
        params["confirmPassword"] = EncryptUtils.encryptMD5ToString(confirmPassword)
        val body = RequestBodyUtils.createJsonBody(JSONObject.toJSONString(params))
        return userApi.modifyPsd(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun verifyPhoneForLogin(
        phone: String,
        verificationCode: String
    ): Flowable<ServiceResult<Any>> {
        val params = mutableMapOf<String, String>()
        params["phone"] = phone
        params["verificationCode"] = verificationCode
        val body = RequestBodyUtils.createJsonBody(JSONObject.toJSONString(params))
        return userApi.verificationPhoneLogin(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Builds the same body as modifyPassword and sends it to the modifyPsdLogin endpoint instead.
     */
    fun modifyPasswordForLogin(
        phone: String,
        newPassword: String,
        confirmPassword: String
    ): Flowable<ServiceResult<Any>> {
        val params = mutableMapOf<String, String>()
        params["phone"] = phone
        params["newPassword"] = EncryptUtils.encryptMD5ToString(newPassword)
        params["confirmPassword"] = EncryptUtils.encryptMD5ToString(confirmPassword)
        val body = RequestBodyUtils.createJsonBody(JSONObject.toJSONString(params))
        return userApi.modifyPsdLogin(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * On success the session is cleared before state 111 is set. A failed result sets 112 with
     * code 0, and a thrown error goes to ErrorLogger, which also sets 112.
     */
    fun deleteAccount(): Disposable {
        return userApi.deleteAccount().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<ServiceResult<Any>> { result ->
                    if (result.isSuccess) {
                        clearSession()
                        LoginStateCenter.getInstance().setLoginState(111)
                    } else {
                        LoginStateCenter.getInstance().setLoginState(112, ErrorThrowable(result.message, 0))

                    }
                }, ErrorLogger)
    }

    /**
     * State 107 is set at once. onLogout then sets 108 and clears local state, either immediately
     * or after the server call. That call's success and failure are handled alike, so a network
     * error still ends the local session. The Disposable is returned only when a server call is
     * made; otherwise the result is null.
     */
    fun logout(clearServerAccount: Boolean): Disposable? {
        LoginStateCenter.getInstance().setLoginState(107)
        if (clearServerAccount) {
            return userApi.logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ServiceResult<Any>> {
                    onLogout()
                }, Consumer<Throwable> { throwable ->
                    throwable.printStackTrace()
                    onLogout()
                })

        } else {
            onLogout()
        }
        return null
    }

    /**
     * Runs inside flatMap on the IO thread, so the token and both caches are written before the
     * main-thread consumer sees the account. Null data is treated as a failure even when the
     * success flag is set.
     */
    private fun handleLoginResult(data: ServiceResult<AccountInfo>): Flowable<AccountInfo> {
        val accountInfo = data.data
        return if (data.isSuccess && accountInfo != null) {
            //登录成功 缓存账号信息
            //设置token
            RxNet.get().setToken(accountInfo.accessToken)
            saveAccountInfo(accountInfo)
            userLocalDataSourceImpl.saveAccount(accountInfo)
            Flowable.just(accountInfo)
        } else {
            Flowable.error<AccountInfo>(ErrorThrowable(data.message, data.code ?: 0))
        }
    }

    private fun saveAccountInfo(account: AccountInfo) {
        UserStore.getInstance().saveAccountInfo(account)
        UserStore.getInstance().setCurrentUserId(account.uid)
    }

    /**
     * An ErrorThrowable keeps its own message and code; any other Throwable is wrapped with its
     * message and code 0. Both login paths rely on the default state code 102.
     */
    private fun loginFail(e: Throwable, code: Int = 102) {
        LoginStateCenter.getInstance().setLoginState(code, e as? ErrorThrowable? ?: ErrorThrowable(e.message, 0))
        clearSession()
    }

    /**
     * Returns the LiveData at once, empty until the local source emits. Each emitted account also
     * sets the current user id, the token and the UserStore cache. Every call creates a new
     * LiveData and a new subscription whose Disposable is not kept.
     */
    fun getAccountLiveData(): LiveData<AccountInfo> {
        val liveData = MutableLiveData<AccountInfo>()
        userLocalDataSourceImpl.getAccount()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(LoginResultConsumer(liveData))
        return liveData
    }

    /**
     * A stateless singleton that only notifies LoginStateCenter, because handleLoginResult has
     * already stored the account by the time it runs.
     */
    private object SmsLoginConsumer : Consumer<AccountInfo> {
        override fun accept(t: AccountInfo) {
            onSmsLoginSuccess(t)
        }

        fun onSmsLoginSuccess(account: AccountInfo) {
            LoginStateCenter.getInstance().notifyLoginSuccess()
        }

    }

    /**
     * Holds the LiveData from a single getAccountLiveData call, which is why it is a class instead
     * of a shared object.
     */
    private class LoginResultConsumer(private val liveData: MutableLiveData<AccountInfo>) :
        Consumer<AccountInfo> {
        override fun accept(t: AccountInfo) {
            saveLoginInfo(t)
        }

        fun saveLoginInfo(account: AccountInfo) {
            liveData.value = account
            UserStore.getInstance().setCurrentUserId(account.uid)
            //设置token
            RxNet.get().setToken(account.accessTokenKey)
            //数据缓存
            UserStore.getInstance().saveAccountInfo(account)
        }

    }

    /**
     * Behaves exactly like SmsLoginConsumer.
     */
    private object PasswordLoginConsumer : Consumer<AccountInfo> {
        override fun accept(t: AccountInfo) {
            onPasswordLoginSuccess(t)
        }

        fun onPasswordLoginSuccess(account: AccountInfo) {
            LoginStateCenter.getInstance().notifyLoginSuccess()
        }
    }

    /**
     * Sets 108, clears the session, then marks KeyCenter invalid. logout and any direct caller get
     * the same local teardown.
     */
    fun onLogout() {
        LoginStateCenter.getInstance().setLoginState(108)
        clearSession()
        KeyCenter.getInstance().setInvalid()
    }

    /**
     * The token is set to an empty string, not null. UserStore's cached account and current user
     * id are left as they are; only the preference flag, the token and the database account are
     * reset.
     */
    fun clearSession() {
        AppPreferences.setIsLogin(false)
        RxNet.get().setToken("")
        userLocalDataSourceImpl.clearAccount()
    }

    /**
     * LiveData.setValue must run on the main thread, and refreshUserInfo's observeOn(mainThread)
     * ensures it does.
     */
    private object UserInfoPublisher : Consumer<User> {
        override fun accept(t: User) {
            UserStore.getInstance().userLiveData.value = t
        }

    }

    /**
     * Used only by deleteAccount, so any error thrown there has its stack trace printed and is
     * then reported as state 112 with code 0.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            logError(t)
        }

        fun logError(throwable: Throwable) {
            throwable.printStackTrace()
            LoginStateCenter.getInstance()
                .setLoginState(112, ErrorThrowable(throwable.message, 0))
        }

    }
}
