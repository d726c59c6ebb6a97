/*
 * Holds a splash screen's picture, link and delay. It is both Serializable and Parcelable, so it
 * can travel in an Intent or Bundle, and it also has a Gson JSON form.
 */
package com.dalvomex.business.init.vo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.dalvomex.common.annotation.Marker
import java.io.Serializable

/**
 * @ClassName: SplashVo
 * @Description: 闪屏
 */
@Marker
data class SplashVo(var pict: String, var link: String, var delay: Long) : Parcelable, Serializable {
    val json: String
        get() = Gson().toJson(this)

    /**
     * Writes pict, link and delay in that order; the Parcel constructor reads them back in the
     * same order, so both must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.pict)
        parcel.writeString(this.link)
        parcel.writeLong(this.delay)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!, parcel.readLong())

    companion object CREATOR : Parcelable.Creator<SplashVo> {
        override fun createFromParcel(parcel: Parcel): SplashVo {
            return SplashVo(parcel)
        }

        override fun newArray(size: Int): Array<SplashVo?> {
            return arrayOfNulls(size)
        }
    }
}
