/*
 * One task entry in home lists. Every field is nullable, and it is Serializable so it can go into
 * an Intent or Bundle.
 */
package com.dalvomex.business.home.vo

import java.io.Serializable

data class HomeItemVo(val award: String?, val price: String?, val taskId: Long?, val itemPict: String?, val remainNum: Int?, val itemTag: String?,
                      val title: String?, val totalNum: Int?, val usedNum: Int?, val pubUid: Long?, val tags: List<String>?) : Serializable
