/*
 * Response payload for the home ranking call, holding a nullable list of rank entries.
 */
package com.dalvomex.business.runpay.vo

data class HomeRunRankRecordVo(
    var records: List<HomeRunRankVo>? = null
)
