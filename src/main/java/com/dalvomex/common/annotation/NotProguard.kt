package com.dalvomex.common.annotation

/**
 * 混淆保留标记
 */
@Target(AnnotationTarget.CLASS)
annotation class NotProguard
