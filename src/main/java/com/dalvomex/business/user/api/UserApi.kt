/*
 * Retrofit declarations for the campus user service. The lookup calls chain school, college, grade
 * and class, and each list is queried with the id of its parent level. The login calls take a
 * RequestBody built by the caller and return an AccountInfo. Profile updates send their single
 * value as a query parameter on a POST, so they carry no body. Every path starts with a slash, so
 * Retrofit resolves it from the host root and drops any path in the base URL. Most calls return
 * Flowable, but sendSmsCode and deleteAccount return Single.
 */
package com.dalvomex.business.user.api

import com.dalvomex.business.user.User
import com.dalvomex.business.user.vo.AccountInfo
import com.dalvomex.business.user.vo.ClassVo
import com.dalvomex.business.user.vo.CollegeVo
import com.dalvomex.business.user.vo.GradeVo
import com.dalvomex.business.user.vo.SchoolVo
import com.dalvomex.common.annotation.NotProguard
import com.dalvomex.common.common.ServiceResult

import io.reactivex.Flowable
import io.reactivex.Single

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

@NotProguard
interface UserApi {

    /**
     * description:获取学校列表
     */
    @GET("/campusSchool/getSchoolList")
    fun getSchoolList(): Flowable<ServiceResult<List< SchoolVo>>>

    /**
     * description:学院列表
     */
    @GET("/campusCollege/getCollegeList")
    fun getCollegeList(@Query("schoolId") schoolId: String): Flowable<ServiceResult<List< CollegeVo>>>

    /**
     * description:获取年级列表
     */
    @GET("/campusGrade/getGradeList")
    fun getGradeList(@Query("collegeId") collegeId: String): Flowable<ServiceResult<List< GradeVo>>>

    /**
     * description:获取班级列表
     */
    @GET("/campusClasses/getClassesList")
    fun getClassList(@Query("gradeId") gradeId: String): Flowable<ServiceResult<List< ClassVo>>>

    /**
     * description:三方登陆
     */
    @POST("/campusUser/account/socialAccountsLogin")
    fun loginThird(@Body requestBody: RequestBody): Flowable<ServiceResult<AccountInfo>>

    /**
     * description:密码登陆
     */
    @POST("/campusUser/account/passwordLogin")
    fun loginPsd(@Body body: RequestBody): Flowable<ServiceResult<AccountInfo>>

    /**
     * 短信验证登陆
     */
    @POST("/campusUser/account/smsLogin")
    fun loginSmsCode(@Body body: RequestBody): Flowable<ServiceResult<AccountInfo>>

    /**
     * description:验证手机号
     */
    @POST("/campusUser/account/verificationPhone")
    fun verificationPhone(@Body body: RequestBody): Flowable<ServiceResult<Any>>

    /**
     * description:发送短信验证码
     */
    @GET("/campusUser/account/sendLoginSms")
    fun sendSmsCode(@Query("phone") phone: String, @Query("type") type: Int): Single<ServiceResult<Any>>

    /**
     * description:登陆状态下验证手机号
     */
    @POST("/campusUser/personalData/verificationPhone")
    fun verificationPhoneLogin(@Body body: RequestBody): Flowable<ServiceResult<Any>>

    /**
     * description:更新头像
     */
    @POST("/campusUser/personalData/updateHeadImgUrl")
    fun uploadAvatar(@Body body: RequestBody): Flowable<ServiceResult<Any>>

    /**
     * description:更新昵称
     */
    @POST("/campusUser/personalData/updateNickName")
    fun updateNick(@Query("nickName") nickName: String): Flowable<ServiceResult<Any>>

    /**
     * description:更新生日
     */
    @POST("/campusUser/personalData/updateBirthday")
    fun updateBirthday(@Query("birthday") birthday: String): Flowable<ServiceResult<Any>>

    /**
     * description:更新身高
     */
    @POST("/campusUser/personalData/updateHeight")
    fun updateHeight(@Query("height") height: String): Flowable<ServiceResult<Any>>

    /**
     * description:更新体重
     */
    @POST("/campusUser/personalData/updateWeight")
    fun updateWeight(@Query("weight") weight: String): Flowable<ServiceResult<Any>>

    /**
     * Like the other profile updates, this sends the sex value in the query string exactly as
     * given, with no checking here.
     */
    @POST("/campusUser/personalData/updateSex")
    fun updateSex(@Query("sex") sex: String): Flowable<ServiceResult<Any>>

    /**
     * This declaration fixes neither the content type nor the fields of the body; whoever builds
     * the RequestBody sets both.
     */
    @POST("/campusStudent/add")
    fun addStudent(@Body body: RequestBody): Flowable<ServiceResult<Any>>

    /**
     * This and modifyPsdLogin both take a RequestBody and differ only in path: the account path
     * here, and the personalData path shared by the profile updates there.
     */
    @POST("/campusUser/account/updatePassword")
    fun modifyPsd(@Body body: RequestBody): Flowable<ServiceResult<Any>>

    @POST("/campusUser/personalData/updatePassword")
    fun modifyPsdLogin(@Body body: RequestBody): Flowable<ServiceResult<Any>>

    @POST("/campusUser/personalData/logout")
    fun logout(): Flowable<ServiceResult<Any>>

    /**
     * Returns a User, the same type that UserDao inserts into t_user.
     */
    @GET("/campusUser/getUserInfo")
    fun getUserInfo(): Flowable<ServiceResult<User>>

    /**
     * Uses GET and a Single, so it emits exactly one ServiceResult or one error and then ends.
     */
    @GET("/campusUser/accountSecurity/cancelAccount")
    fun deleteAccount():Single<ServiceResult<Any>>
}
