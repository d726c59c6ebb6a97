/*
 * Banner entry read by Gson and made Parcelable so it can be passed between components. The
 * SerializedName alternates let it accept either key name, such as id or bannerId. The parcel
 * constructor reads fields in the same order that writeToParcel writes them.
 */
package com.dalvomex.business.home.vo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BannerVo(
    @SerializedName(value = "id", alternate = ["bannerId"])
    val bannerId: String?,
    @SerializedName("pict")
    val bannerPic: String?,
    @SerializedName(value = "title", alternate = ["name"])
    val title: String?,
    var itemType: Int? = ITEM_NORMAL,
    val skipType: Int?,
    @SerializedName(value = "skipUri", alternate = ["url"])
    val skipUri: String?,
    val subName: String?,
    val logined: Int?,
    val icon: String?
) :
    Parcelable {

    /**
     * Reads must follow the exact order of writeToParcel; a new field needs the same position in
     * both, or every later value is misread.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bannerId)
        parcel.writeString(bannerPic)
        parcel.writeString(title)
        // writeValue keeps a null Int as null when read back, which writeInt cannot do.
        parcel.writeValue(itemType)
        parcel.writeValue(skipType)
        parcel.writeString(skipUri)
        parcel.writeString(subName)
        parcel.writeValue(logined)
        parcel.writeString(icon)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable needs a static CREATOR. It also holds the itemType values; ITEM_NORMAL is the
     * default.
     */
    companion object CREATOR : Parcelable.Creator<BannerVo> {
        /**
         * The itemType values are ITEM_BANNER 1, ITEM_NORMAL 2 (the constructor default) and
         * ITEM_SPACE 3.
         */
        const val ITEM_BANNER = 1
        const val ITEM_NORMAL = 2
        const val ITEM_SPACE = 3
        override fun createFromParcel(parcel: Parcel): BannerVo {
            return BannerVo(parcel)
        }

        override fun newArray(size: Int): Array<BannerVo?> {
            return arrayOfNulls(size)
        }
    }
}
