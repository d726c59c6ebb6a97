/*
 * Models one home list row, whose itemType picks which of the nullable lists it carries; page
 * defaults to 1.
 */
package com.dalvomex.business.home.vo

class MainVo(val itemType: Int,
             var bannerList: List<BannerVo>? = null,
             var msgNoticeList: List<String>? = null,
             var normalList: List<HomeItemVo>? = null,
             var page: Int? = 1) {

    companion object {
        /**
         * Values for itemType: BANNER uses bannerList, MSG_NOTICE uses msgNoticeList and NORMAL
         * uses normalList.
         */
        const val BANNER = 1
        const val MSG_NOTICE = 2
        const val NORMAL = 3
    }
}
