/*
 * Builds option lists for the gender, height and weight pickers; each call returns a new mutable
 * list.
 */
package com.mitaza.runpaycampus.util

object PickerOptions {


    fun genders(): MutableList<String> {
        val genders = arrayListOf<String>()
        genders.add("男")
        genders.add("女")
        return genders
    }

    /**
     * 身高范围 80 ~ 229
     */
    fun heights(): MutableList<Int> {
        val heights = arrayListOf<Int>()
        // Inclusive range: 150 values, 80 first and 229 last.
        for (i in 80..229) {
            heights.add(i)
        }
        return heights
    }

    /**
     * 体重范围 25 ~ 249
     */
    fun weights(): MutableList<Int> {
        val weights = arrayListOf<Int>()
        // Inclusive range: 225 values, 25 first and 249 last.
        for (i in 25..249) {
            weights.add(i)
        }
        return weights
    }

}
