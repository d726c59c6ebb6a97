package com.mitaza.runpaycampus.running

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Steps since start(): from the step counter sensor, counted from its first reading after start,
 * or, on devices without one, by counting step detector events. Stays 0 without either sensor.
 */
class StepCounter(context: Context) : SensorEventListener {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private var firstReading = -1f

    @Volatile
    var stepCount: Int = 0
        private set

    fun start() {
        val manager = sensorManager ?: return
        stepCount = 0
        firstReading = -1f
        val sensor = manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
            ?: manager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) ?: return
        manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun stop() {
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_STEP_COUNTER) {
            if (firstReading < 0) firstReading = event.values[0]
            stepCount = (event.values[0] - firstReading).toInt()
        } else if (event.sensor.type == Sensor.TYPE_STEP_DETECTOR) {
            stepCount++
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
