/*
 * Holds one run record's summary, and every field is nullable.
 */
package com.dalvomex.business.runpay.vo

data class RunRecordVo(
        var runId: String?,
        var averageSpeed: String?,
        var runMk: String?,
        var runningTime: String?,
        var startTime: String?,
        var dataStatus: Int?
)
