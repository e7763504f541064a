package com.valsalix.base.utils

object Constants {
    /** The manifest's FileProvider, through which the camera writes its pictures and videos. */
    const val PHOTO_FILE_PROVIDER = "com.valsalix.main.fileprovider"
}
