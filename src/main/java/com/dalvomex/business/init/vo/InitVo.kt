package com.dalvomex.business.init.vo

import com.dalvomex.common.annotation.Marker
import java.io.Serializable

/**
 * @ClassName: InitVo
 * @Description: 开机数据包装类
 */
@Marker
data class InitVo(var splashVo: SplashVo?, var zty: Int) : Serializable
