/*
 * Timestamped coordinate; all three fields default to zero when not supplied.
 */
package com.dalvomex.business.runpay.vo

data class LocationSaveDataVo(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var date: Long = 0
)
