/*
 * A Gson-mapped grade entry whose JSON "id" field fills gradeId.
 */
package com.dalvomex.business.user.vo

import com.google.gson.annotations.SerializedName

data class GradeVo(
        @SerializedName("id")
        var gradeId: String?,
        var gradeName: String?
)
