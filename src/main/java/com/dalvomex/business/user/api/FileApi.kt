/*
 * Retrofit declaration of a form-encoded avatar update. A null avatar is left out of the form,
 * because Retrofit skips null @Field values.
 */
package com.dalvomex.business.user.api

import com.dalvomex.common.annotation.NotProguard
import com.dalvomex.common.common.ServiceResult

import io.reactivex.Flowable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

@NotProguard
interface FileApi {

    @FormUrlEncoded
    @POST("user/update/avatar")
    fun photoSave(@Field("uid") uid: Long,
                  @Field("avatar") avatar: String?,
                  @Field("ticket") ticket: String): Flowable<ServiceResult<Any>>

}
