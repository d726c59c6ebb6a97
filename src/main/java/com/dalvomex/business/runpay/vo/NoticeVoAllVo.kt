/*
 * Notice list payload of getNoticeList; records may be null rather than an empty list.
 */
package com.dalvomex.business.runpay.vo

data class NoticeVoAllVo(var records: List<NoticeVo>?)
