/*
 * Holds a school's id, taken from the JSON "id" key, plus its name and state. Equality and hash
 * cover all three fields.
 */
package com.dalvomex.business.user.vo

import com.google.gson.annotations.SerializedName

/**
 * 学校信息类
 */
data class SchoolVo(@SerializedName("id")
                    var schoolId: String? = "",
                    var schoolName: String? = "",
                    var state: Int?)
{
    override fun equals(other: Any?): Boolean = this === other ||
            other is SchoolVo && schoolId == other.schoolId &&
                schoolName == other.schoolName && state == other.state
    override fun hashCode(): Int
    {
        // Kotlin's Any?.hashCode() gives 0 for a null field. Each step multiplies by 31 and adds
        // the next field.
        var result = schoolId.hashCode()
        result = 31 * result + schoolName.hashCode()
        result = 31 * result + state.hashCode()
        return result
    }
}
