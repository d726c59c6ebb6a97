package com.dalvomex.business.runpay.vo

/**
 * function : 多条运动记录
 */
data class RunRecordAllVo(var records: List<RunRecordVo>?)
