/*
 * Marker annotation with no members; Kotlin's default retention keeps it readable through
 * reflection.
 */
package com.dalvomex.common.annotation

import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Target

/**
 * 标记注解，运行时可见
 */
@Target(AnnotationTarget.CLASS,
        AnnotationTarget.FIELD,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.CONSTRUCTOR)
annotation class Marker
