/*
 * Models one photo entry that Gson reads from JSON, with photoUrl taken from the "url" key, and
 * that can travel between Android components as a Parcelable. Per the class note, photoUrl holds a
 * network image and imagePath a local one. The Parcel constructor and writeToParcel must keep the
 * same field order. Equality and hashing look only at photoUrl.
 */
package com.dalvomex.business.user.vo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 区分本地和网络图片用imagePath和photoUrl字段
 */
data class PhotoVo(var id: Long = 0L,
                   @SerializedName("url")
                   var photoUrl: String? = "",     //图片网源
                   var itemType: Int = NORMAL_ITEM,
                   var uploadProgress: Int = 0,
                   var emptyText: String? = "",
                   var imagePath: String? = "" ) :
    Parcelable
{
    // Reads in the order writeToParcel writes: Long, String, Int, Int, String, String. Changing
    // either side alone would put values into the wrong fields.
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString())
    
    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        parcel.writeLong(id)
        parcel.writeString(photoUrl)
        parcel.writeInt(itemType)
        parcel.writeInt(uploadProgress)
        parcel.writeString(emptyText)
        parcel.writeString(imagePath)
    }
    
    override fun describeContents(): Int
    {
        return 0
    }
    
    companion object CREATOR : Parcelable.Creator<PhotoVo>
    {
        /**
         * These constants are the values used for itemType.
         */
        const val NORMAL_ITEM = 1   //普通图片条目
        const val ADD_ITEM = 2
        const val EMPTY_ITEM = 3    //空图片
        
        override fun createFromParcel(parcel: Parcel): PhotoVo
        {
            return PhotoVo(parcel)
        }
        
        override fun newArray(size: Int): Array<PhotoVo?>
        {
            return arrayOfNulls(size)
        }
    }
    
    // Only photoUrl is compared, so entries with the same url but different ids or paths are
    // equal. The result is false whenever this photoUrl is null.
    override fun equals(other: Any?): Boolean
    {
        return other is PhotoVo && photoUrl != null &&
                photoUrl == other.photoUrl
    }
    
    override fun hashCode(): Int
    {
        // A null url hashes to 0.
        return photoUrl?.hashCode() ?: 0
    }
    
}
