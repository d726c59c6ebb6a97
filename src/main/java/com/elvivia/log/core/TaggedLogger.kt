/*
 * Open Logger subclass adding a private, lazily initialized tag fixed to "Log".
 */
package com.elvivia.log.core

open class TaggedLogger : Logger() {
    private val tag by lazy { "Log" }
}
