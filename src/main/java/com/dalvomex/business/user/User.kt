package com.dalvomex.business.user

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 用户资料，authentication：1 未认证，0 审核中，2 未通过，其余为已认证
 */
@Entity(tableName = "t_user")
data class User(
        @PrimaryKey
        var uid: Long? = null,
        var phone: String? = null,
        var nickName: String? = null,
        var studentName: String? = null,
        var studentNumber: String? = null,
        var authentication: Int? = null,
        var avatarUrl: String? = null,
        var headImgUrl: String? = null,
        var sex: Int? = null,
        var height: String? = null,
        var weight: String? = null,
        var birthday: String? = null,
        var fillInfo: Boolean? = null,
        var schoolName: String? = null,
        var collegeName: String? = null,
        var gradeName: String? = null,
        var classesName: String? = null
)
