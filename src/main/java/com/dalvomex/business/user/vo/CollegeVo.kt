/*
 * A Gson-mapped college entry whose JSON "id" field fills collegeId.
 */
package com.dalvomex.business.user.vo

import com.google.gson.annotations.SerializedName

data class CollegeVo(
        @SerializedName("id")
        var collegeId: String?,
        var collegeName: String?
)
