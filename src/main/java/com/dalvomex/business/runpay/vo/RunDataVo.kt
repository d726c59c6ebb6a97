/*
 * Holds the details of one run: task and record ids, step, time, distance, pace and energy
 * figures, GPS accuracy, minimum effective thresholds and the saved location points. toJsonString
 * copies every property into a map under a fixed key and serializes that map with fastjson.
 */
package com.dalvomex.business.runpay.vo

import com.alibaba.fastjson.JSONObject

import java.util.ArrayList
import java.util.HashMap

/**
 * function : 运动详情信息
 */
data class RunDataVo(
    var isRun: Boolean = true,
    var taskId: String = "",
    var taskTypeId: Int = 0,
    var taskRecordId: String = "",
    var sportId: String = "",
    var runType: String = "",
    var stepCount: Long = 0L,
    var runTimeCount: Long = 0L,
    var kilometre: Double = 0.0,
    var speed: String = "00'00",
    var energy: String = "0",
    var gpsAccuracyStatus: Int = 0,
    var accuracy: Float = 0.0f,
    var date: Long = 0L,
    var runId: String = "",
    var minEffectiveSpeed: String = "0.0",
    var minEffectiveMileage: String = "0.0",
    var minEffectiveStep: Double = 0.0,
    var minEffectiveGPS: Double = 0.0,
    var latLngList: MutableList<LocationSaveDataVo>? = null
){
    /**
     * 转formJson
     */
    fun toJsonString(): String{
        // Keys are written by hand, so renaming a property does not change the JSON, and each key
        // here must match what readers of the string expect.
        val runDataMap = HashMap<String, Any?>()
        runDataMap["isRun"] = isRun
        runDataMap["taskId"] = taskId
        runDataMap["taskTypeId"] = taskTypeId
        runDataMap["taskRecordId"] = taskRecordId
        runDataMap["sportId"] = sportId
        runDataMap["runType"] = runType
        runDataMap["stepCount"] = stepCount
        runDataMap["runTimeCount"] = runTimeCount
        runDataMap["kilometre"] = kilometre
        runDataMap["speed"] = speed
        runDataMap["energy"] = energy
        runDataMap["accuracy"] = accuracy
        // This key starts with a capital G, unlike the property and the other keys.
        runDataMap["GpsAccuracyStatus"] = gpsAccuracyStatus
        // A null list is written as an empty JSON array, never as null.
        runDataMap["latLngList"] = latLngList ?: ArrayList<Any>()
        runDataMap["date"] = date
        runDataMap["runId"] = runId
        runDataMap["minEffectiveSpeed"] = minEffectiveSpeed
        runDataMap["minEffectiveMileage"] = minEffectiveMileage
        runDataMap["minEffectiveStep"] = minEffectiveStep
        runDataMap["minEffectiveGPS"] = minEffectiveGPS
        return JSONObject.toJSONString(runDataMap)
    }

}
