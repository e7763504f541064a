/*
 * Parcelable media tile whose writeToParcel and createFromParcel handle the six fields in the same
 * order: type, url, uri, cover, flag, extra. uri goes through writeParcelable and flag through
 * writeValue, so both come back as null when they were null. readValue(null) uses the default
 * class loader, which is enough for a Boolean.
 */
package com.valsalix.bean.moment

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/** One tile of a moment's media: type 0 = the add tile, 1 = a photo, 2 = a video (url = its path). */
data class PhotoBean(
    val type: Int,
    val url: String? = null,
    val uri: Uri? = null,
    val cover: String? = null,
    val flag: Boolean? = null,
    val extra: String? = null
) : Parcelable {
    val itemType get() = type

    override fun describeContents() = 0

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeInt(type)
        p.writeString(url)
        p.writeParcelable(uri, flags)
        p.writeString(cover)
        p.writeValue(flag)
        p.writeString(extra)
    }

    companion object CREATOR : Parcelable.Creator<PhotoBean> {
        override fun createFromParcel(p: Parcel) = PhotoBean(
            p.readInt(), p.readString(), p.readParcelable(Uri::class.java.classLoader),
            p.readString(), p.readValue(null) as Boolean?, p.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<PhotoBean>(size)
    }
}
