package com.mitaza.runpaycampus.running

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng

/**
 * GPS track smoothing: drops repeated points and single-point spikes, then averages each inner
 * point with `level` neighbours on each side. The first and last points are kept as they are.
 */
class PathSmoother {
    private var level = 1

    fun setLevel(level: Int) {
        this.level = level.coerceAtLeast(0)
    }

    fun pathOptimize(points: List<LatLng>): List<LatLng> {
        val track = dropSpikes(points.filterIndexed { i, p -> i == 0 || p != points[i - 1] })
        if (level == 0 || track.size < 3) return track
        return track.mapIndexed { i, p ->
            if (i == 0 || i == track.size - 1) p else {
                val window = track.subList(maxOf(0, i - level), minOf(track.size, i + level + 1))
                LatLng(window.sumOf { it.latitude } / window.size, window.sumOf { it.longitude } / window.size)
            }
        }
    }

    // A point far from both neighbours while the neighbours are close to each other is a jump.
    private fun dropSpikes(points: List<LatLng>): List<LatLng> {
        if (points.size < 3) return points
        val result = ArrayList<LatLng>(points.size)
        result.add(points[0])
        for (i in 1 until points.size - 1) {
            val toPrev = AMapUtils.calculateLineDistance(result.last(), points[i])
            val toNext = AMapUtils.calculateLineDistance(points[i], points[i + 1])
            val across = AMapUtils.calculateLineDistance(result.last(), points[i + 1])
            if (toPrev > SPIKE_METRES && toNext > SPIKE_METRES && across < minOf(toPrev, toNext) / 2) continue
            result.add(points[i])
        }
        result.add(points[points.size - 1])
        return result
    }

    companion object {
        private const val SPIKE_METRES = 15f
    }
}
