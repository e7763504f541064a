package com.valsalix.photo

import android.app.Activity
import android.content.Intent
import com.valsalix.photo.engine.ImageEngine

/**
 * Picks photos and videos through the system picker, or takes one with the camera, in AlbumActivity;
 * the caller's onActivityResult gets them as an ArrayList<Photo> under [RESULT_PHOTOS].
 */
class AlbumPicker private constructor(private val activity: Activity, camera: Boolean) {
    private val intent = Intent(activity, AlbumActivity::class.java).putExtra(CAMERA, camera)

    fun setFileProviderAuthority(authority: String) = apply { intent.putExtra(AUTHORITY, authority) }
    fun setCount(count: Int) = apply { intent.putExtra(COUNT, count) }
    fun setVideoMaxSecond(seconds: Int) = apply { intent.putExtra(MAX_SECOND, seconds) }
    fun setShowPhoto(show: Boolean) = apply { intent.putExtra(SHOW_PHOTO, show) }
    fun setShowVideo(show: Boolean) = apply { intent.putExtra(SHOW_VIDEO, show) }

    // The system picker has its own grid: no camera tile, gifs among the photos, its own item sizes.
    fun setCameraFirst(first: Boolean) = this
    fun setShowGif(show: Boolean) = this
    fun setSpecialItemRatio(ratio: Boolean) = this
    fun setSpecialItemDefault(default: Boolean) = this

    fun start(requestCode: Int) = activity.startActivityForResult(intent, requestCode)

    companion object {
        const val RESULT_PHOTOS = "keyOfEasyPhotosResult"
        internal const val CAMERA = "camera"
        internal const val AUTHORITY = "authority"
        internal const val COUNT = "count"
        internal const val MAX_SECOND = "maxSecond"
        internal const val SHOW_PHOTO = "showPhoto"
        internal const val SHOW_VIDEO = "showVideo"

        /** [showCamera] and [engine] serve an album grid of its own, which the system picker replaces. */
        @JvmStatic
        fun createAlbum(activity: Activity, showCamera: Boolean, engine: ImageEngine) = AlbumPicker(activity, false)

        @JvmStatic
        fun createCamera(activity: Activity) = AlbumPicker(activity, true)
    }
}
