/*
 * A Gson-mapped class entry whose JSON "id" field fills classesId.
 */
package com.dalvomex.business.user.vo

import com.google.gson.annotations.SerializedName

data class ClassVo(
        @SerializedName("id")
        var classesId: String?,
        var classesName: String?
)
