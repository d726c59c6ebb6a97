/*
 * Data holder for term-level running totals, goals and progress, with every value kept as a
 * nullable String.
 */
package com.dalvomex.business.runpay.vo

data class TermRunVo(
        var totalMileage: String?,
        var effectiveRange: String?,
        var numberDays: String?,
        var weeklyGoals: String?,
        var originaltotalMileage: String?,
        var running_time: String?,
        var calorie: String?,
        var completed: String?
)
