/*
 * Gson-mapped settings returned when a run starts.
 */
package com.dalvomex.business.runpay.vo

import com.google.gson.annotations.SerializedName

data class StartRunVo(
        @SerializedName("id")
        var runId: String?,
        var minEffectiveSpeed: String?, //最低有效速度
        var minEffectiveMileage: String?, //最低有效里程
        var minEffectiveStep: Double?, //运动最低有效步频
        var minEffectiveGPS: Double? //GPS最低有效间隔
)
