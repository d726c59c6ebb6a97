/*
 * Describes one home panel entry; every field is nullable, so consumers must handle missing
 * values.
 */
package com.dalvomex.business.home.vo

data class MainPanelVo(val id: Int?,
                       val name: String?,
                       val pict: String?,
                       val seqNo: String?,
                       val showType: Int?,
                       val skipUri: String?)
