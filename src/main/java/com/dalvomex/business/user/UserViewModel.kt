/*
 * Forwards user-account actions to a UserEngine and turns their asynchronous results into LiveData
 * for the UI. Most methods subscribe to an engine observable, write its value into a matching
 * LiveData field on success, and on error write ServiceResult(0, message) into that same field.
 * The subscriptions go into the inherited disposables collection, so they end with the view model
 * rather than with each call. The login, session-clearing and refresh methods call the engine
 * without subscribing here, and the account getters hand out engine or singleton LiveData
 * directly.
 */
package com.dalvomex.business.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalvomex.business.BaseViewModel
import com.dalvomex.business.user.engine.UserEngine
import com.dalvomex.business.user.engine.datasoure.local.LoginStateCenter
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.dalvomex.business.user.vo.AccountInfo
import com.dalvomex.business.user.vo.ClassVo
import com.dalvomex.business.user.vo.CollegeVo
import com.dalvomex.business.user.vo.GradeVo
import com.dalvomex.business.user.vo.SchoolVo
import com.dalvomex.common.common.ServiceResult
import io.reactivex.disposables.Disposable

class UserViewModel(private val userRepository: UserEngine) : BaseViewModel() {

    companion object {

    }

    /**
     * Shared per-action result holders: a second call overwrites the first result, so observers
     * only see the latest one, and since they are mutable and public the UI could also write to
     * them.
     */
    val schools: MutableLiveData<ServiceResult<List<SchoolVo>>> = MutableLiveData()

    val colleges: MutableLiveData<ServiceResult<List<CollegeVo>>> = MutableLiveData()

    val grades: MutableLiveData<ServiceResult<List<GradeVo>>> = MutableLiveData()

    val classes: MutableLiveData<ServiceResult<List<ClassVo>>> = MutableLiveData()

    val addStudentResult: MutableLiveData<ServiceResult<Any>> = MutableLiveData()

    val nickNameResult: MutableLiveData<ServiceResult<Any>> = MutableLiveData()

    val avatarResult: MutableLiveData<ServiceResult<Any>> = MutableLiveData()

    val heightResult: MutableLiveData<ServiceResult<Any>> = MutableLiveData()

    val weightResult: MutableLiveData<ServiceResult<Any>> = MutableLiveData()

    val sexResult: MutableLiveData<ServiceResult<Any>> = MutableLiveData()

    val birthdayResult: MutableLiveData<ServiceResult<Any>> = MutableLiveData()

    val verifyCodeResult: MutableLiveData<ServiceResult<Any>> = MutableLiveData()

    val resetPasswordResult: MutableLiveData<ServiceResult<Any>> = MutableLiveData()

    val verifyResetCodeResult: MutableLiveData<ServiceResult<Any>> = MutableLiveData()

    val changePasswordResult: MutableLiveData<ServiceResult<Any>> = MutableLiveData()

    /**
     * Returns nothing and updates no LiveData in this class, so whoever calls it cannot read the
     * outcome from this view model.
     */
    fun loginBySms(phone: String, smsCode: String) {
        userRepository.loginBySms(phone, smsCode)
    }

    fun loginByPassword(emailOrPhone: String, password: String) {
        userRepository.loginByPassword(emailOrPhone, password)
    }

    /**
     * Unlike the other actions, each call gets a fresh LiveData, so two concurrent code requests
     * never overwrite each other's result; the caller must observe the returned instance.
     */
    fun sendSmsCode(phone: String, type: Int): LiveData<ServiceResult<Any>> {
        val data = MutableLiveData<ServiceResult<Any>>()
        val disposable = userRepository.sendSmsCode(phone, type).subscribe({
            // LiveData.setValue must run on the main thread, so the observable from sendSmsCode
            // has to deliver there.
            data.value = it
        }, {
            // Errors are not rethrown; the failure reaches observers as a ServiceResult with code
            // 0 and the throwable's message, which may be null.
            it.printStackTrace()
            data.value = ServiceResult(0, it.message)
        })
        // Added so the request is disposed with the view model and the callback cannot set a value
        // after the screen's data is cleared.
        disposables.add(disposable)
        return data
    }

    fun loadSchools() {
        val disposable = userRepository.getSchools().subscribe({
            schools.value = it
        }, {
            it.printStackTrace()
            schools.value = ServiceResult(0, it.message)
        })
        disposables.add(disposable)
    }

    /**
     * Colleges are requested by the school id given here, grades by a college id and classes by a
     * grade id, so the UI fills the four lists one level at a time.
     */
    fun loadColleges(schoolId: String) {
        val disposable = userRepository.getColleges(schoolId).subscribe({
            colleges.value = it
        }, {
            it.printStackTrace()
            colleges.value = ServiceResult(0, it.message)
        })
        disposables.add(disposable)
    }

    fun loadGrades(collegeId: String) {
        val disposable = userRepository.getGrades(collegeId).subscribe({
            grades.value = it
        }, {
            it.printStackTrace()
            grades.value = ServiceResult(0, it.message)
        })
        disposables.add(disposable)
    }

    fun loadClasses(gradeId: String) {
        val disposable = userRepository.getClasses(gradeId).subscribe({
            classes.value = it
        }, {
            it.printStackTrace()
            classes.value = ServiceResult(0, it.message)
        })
        disposables.add(disposable)
    }

    /**
     * Takes all four selection ids plus name and student number; the result, success or failure,
     * lands in addStudentResult.
     */
    fun addStudent(schoolId: String, collegeId: String, gradeId: String, classId: String, name: String, studentNumber: String) {
        val disposable = userRepository.addStudent(schoolId, collegeId, gradeId, classId, name, studentNumber).subscribe({
            addStudentResult.value = it
        }, {
            it.printStackTrace()
            addStudentResult.value = ServiceResult(0, it.message)
        })
        disposables.add(disposable)
    }

    fun updateNickName(nickName: String) {
        // The subscription is added to disposables inline, which is the same pattern as the
        // methods above written in one expression.
        disposables.add(userRepository.updateNick(nickName).subscribe({
            nickNameResult.value = it
        }, {
            it.printStackTrace()
            nickNameResult.value = ServiceResult(0, it.message)
        }))
    }

    fun updateAvatar(headImgUrl: String) {
        disposables.add(userRepository.uploadAvatar(headImgUrl).subscribe({
            avatarResult.value = it
        }, {
            it.printStackTrace()
            avatarResult.value = ServiceResult(0, it.message)
        }))
    }

    fun updateHeight(height: String) {
        disposables.add(userRepository.updateHeight(height).subscribe({
            heightResult.value = it
        }, {
            it.printStackTrace()
            heightResult.value = ServiceResult(0, it.message)
        }))
    }

    fun updateWeight(weight: String) {
        disposables.add(userRepository.updateWeight(weight).subscribe({
            weightResult.value = it
        }, {
            it.printStackTrace()
            weightResult.value = ServiceResult(0, it.message)
        }))
    }

    fun updateSex(sex: String) {
        disposables.add(userRepository.updateSex(sex).subscribe({
            sexResult.value = it
        }, {
            it.printStackTrace()
            sexResult.value = ServiceResult(0, it.message)
        }))
    }

    fun updateBirthday(birthday: String) {
        disposables.add(userRepository.updateBirthday(birthday).subscribe({
            birthdayResult.value = it
        }, {
            it.printStackTrace()
            birthdayResult.value = ServiceResult(0, it.message)
        }))
    }

    /**
     * Uses verifyPhone, while checkResetCode below uses verifyPhoneForLogin; the two flows report
     * to separate LiveData fields so their observers do not mix results.
     */
    fun checkVerificationCode(phone: String, verificationCode: String) {
        disposables.add(userRepository.verifyPhone(phone, verificationCode).subscribe({
            verifyCodeResult.value = it
        }, {
            it.printStackTrace()
            verifyCodeResult.value = ServiceResult(0, it.message)
        }))
    }

    /**
     * Passes both passwords to the engine unchanged; this method does not compare them itself.
     */
    fun resetPassword(phone: String, newPassword: String, confirmPassword: String) {
        disposables.add(userRepository.modifyPassword(phone, newPassword, confirmPassword).subscribe({
            resetPasswordResult.value = it
        }, {
            it.printStackTrace()
            resetPasswordResult.value = ServiceResult(0, it.message)
        }))
    }

    fun checkResetCode(phone: String, verificationCode: String) {
        disposables.add(userRepository.verifyPhoneForLogin(phone, verificationCode).subscribe({
            verifyResetCodeResult.value = it
        }, {
            it.printStackTrace()
            verifyResetCodeResult.value = ServiceResult(0, it.message)
        }))
    }

    fun changePassword(phone: String, newPassword: String, confirmPassword: String) {
        disposables.add(userRepository.modifyPasswordForLogin(phone, newPassword, confirmPassword).subscribe({
            changePasswordResult.value = it
        }, {
            it.printStackTrace()
            changePasswordResult.value = ServiceResult(0, it.message)
        }))
    }

    fun logout() {
        // The engine's logout may return null, so a disposable is only tracked when one is
        // actually returned; the flag is always true here.
        userRepository.logout(true)?.let { disposables.add(it) }
    }

    fun closeAccount() {
        // The returned disposable is non-null and is tracked directly; no LiveData here reports
        // whether deletion succeeded.
        disposables.add(userRepository.deleteAccount())
    }
    /**
     * Calls the same engine logout as logout() but with a caller-chosen flag, and the disposable
     * is not added to disposables, so the caller owns it and must dispose it.
     */
    fun observeLoginState(isShowExpiredTip: Boolean = true): Disposable? {
        return userRepository.logout(isShowExpiredTip)
    }
    fun clearLoginState() {
        userRepository.clearSession()
    }

    /**
     * A getter rather than a stored field, so it asks the UserStore singleton for its LiveData on
     * every access.
     */
    val userStateLiveData get() = UserStore.getInstance().getUserStateLiveData()
    fun getAccountInfo(): LiveData<AccountInfo> = userRepository.getAccountLiveData()
    /**
     * Also resolved on each access from the singleton, not cached in this view model.
     */
    val loginStateCenter: LoginStateCenter get() = LoginStateCenter.getInstance()
    fun clearUserData() {
        userRepository.onLogout()
    }
    fun refreshAccountInfo() {
        userRepository.refreshUserInfo()
    }
}
