package com.dalvomex.common.common

import com.dalvomex.common.annotation.Marker2

@Marker2
class Converters {
    companion object {

    }
}
