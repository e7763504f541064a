package com.valsalix.code

import com.valsalix.base.base.BaseApplication
import java.io.File

object StoragePaths {

    /** The app's image directory, created if missing, ending in "/". */
    fun imageDir(): String = File(BaseApplication.instance!!.filesDir, "images").apply { mkdirs() }.path + "/"
}
