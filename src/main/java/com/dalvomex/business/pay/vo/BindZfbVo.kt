package com.dalvomex.business.pay.vo

//默认支付宝账号支付方式
data class BindZfbVo(var bfzAcct: String? = "", var bfzName: String? = "")
