/*
 * One tag from the tag list; the defaults give it a no-argument constructor.
 */
package com.dalvomex.business.home.vo

data class HomeTagVo(var id: Int = 0, var name: String? = null)
