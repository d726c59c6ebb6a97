/*
 * An account record stored in t_account_info with uid as the primary key, and read from JSON where
 * the token field is named "token". accessToken holds the stored encoded form, and accessTokenKey
 * decodes it on every read. newUser is marked @Ignore, so it is not saved and rows loaded back
 * keep false.
 */
package com.dalvomex.business.user.vo

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "t_account_info")
data class AccountInfo(
        @PrimaryKey
        @ColumnInfo
        var uid: Long?,

        @SerializedName("token")
        @ColumnInfo(name = "t_account_info_1")
        var accessToken: String? = ""
) {

    @Ignore
    var newUser: Boolean? = false

    val accessTokenKey: String?
        get() = to(accessToken)

    // first char is shifted right, the rest are bit-inverted
    private fun to(token: String?): String? {
        if (token == null)
            return null
        val chars = token.toCharArray()
        val chars2 = CharArray(chars.size)
        // Reverses UserLocalDataSourceImpl.encodeToken: 194 shr 1 gives 97 ('a'), and 65437
        // inverted gives 98 ('b').
        chars.forEachIndexed { index, aChar ->
            chars2[index] = if (index == 0)
                ((aChar.toInt()) shr 1).toChar()
            else {
                (aChar.toInt()).inv().toChar()
            }
        }
        return String(chars2)

    }
}
