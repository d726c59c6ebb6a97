/*
 * Holds the four lists that make up home page content: banners, award tip texts, task items and
 * panels.
 */
package com.dalvomex.business.home.vo

data class MainItemVo(val bannerVos: MutableList<BannerVo>,
                      val awardTips: MutableList<String>,
                      val taskPubVos: MutableList<HomeItemVo>,
                      val panelVos: MutableList<MainPanelVo>)
