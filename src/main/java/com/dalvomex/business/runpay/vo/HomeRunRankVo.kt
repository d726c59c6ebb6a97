/*
 * One home ranking row; every field is nullable and may be absent.
 */
package com.dalvomex.business.runpay.vo

data class HomeRunRankVo(
    var userInfoId: String?,
    var headImgUrl: String?,
    var name: String?,
    var runMk: String?,
    var collegeName: String?
)
