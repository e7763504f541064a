package com.valsalix.moment.publish

import android.app.Activity
import com.valsalix.base.utils.Constants
import com.valsalix.code.util.permission.ThreadUtil
import com.valsalix.photo.AlbumPicker

/** Once the camera may be used, takes a picture or a video and answers request 1005 as the album does. */
class TakeCameraListener(private val activity: Activity) : ThreadUtil.PermissionCallback {
    override fun onGranted() {
        AlbumPicker.createCamera(activity).setFileProviderAuthority(Constants.PHOTO_FILE_PROVIDER)
            .setVideoMaxSecond(15).start(1005)
    }

    override fun onDenied() {
    }
}
