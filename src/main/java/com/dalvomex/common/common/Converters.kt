/*
 * Declares a class marked with Marker whose companion object has no members.
 */
package com.dalvomex.common.common

import com.dalvomex.common.annotation.Marker

@Marker
class Converters {
    companion object {

    }
}
