package com.valsalix.photo.models.album.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/** A picked item: its MIME type, a local file path, its Uri and, for a video, a cover. */
data class Photo(val type: String, val path: String?, val uri: Uri?, val bitmapUrl: String?) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeString(type)
        p.writeString(path)
        p.writeParcelable(uri, flags)
        p.writeString(bitmapUrl)
    }

    companion object CREATOR : Parcelable.Creator<Photo> {
        override fun createFromParcel(p: Parcel) =
            Photo(p.readString()!!, p.readString(), p.readParcelable(Uri::class.java.classLoader), p.readString())

        override fun newArray(size: Int) = arrayOfNulls<Photo>(size)
    }
}
