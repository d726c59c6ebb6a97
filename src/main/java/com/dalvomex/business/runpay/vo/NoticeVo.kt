/*
 * Single notice, returned by getHomeNewNoticeData and listed in NoticeVoAllVo; every field is
 * nullable.
 */
package com.dalvomex.business.runpay.vo

data class NoticeVo(
    var id: String?,
    var title: String?,
    var schoolId: String?,
    var releaseTime: String?,
    var updateTime: String?,
    var titleContent: String?,
    var status: Int?,
    var type: Int?
)
