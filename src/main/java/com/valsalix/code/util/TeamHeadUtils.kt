/*
 * Builds a grid image from a list of image sources, writes it to a file named by timestamp,
 * uploads it and passes the upload result to the callback on the main thread.
 */
package com.valsalix.code.util

import com.valsalix.code.StoragePaths
import com.valsalix.code.component.gatherimage.MultiImageData
import com.valsalix.network.upload.UploadHelper
import java.io.File

object TeamHeadUtils {

    fun getTeamHeadPath(list: List<String>, callback: (String) -> Unit) {
        val data = MultiImageData()
        val size = DensityUtil.dp2px(48f)
        data.thumbWidth = size
        data.thumbHeight = size
        data.images = list
        val result = calculateGridParam(data.images)
        data.columns = result[0]
        data.rows = result[1]
        // The cell size is the width left after the spacing gaps, divided by the column count, or
        // by 2 when there is one column. For example, width 100, spacing 4 and 2 columns give (100
        // - 12) / 2 = 44.
        data.cellSize =
            (data.width - (data.columns + 1) * data.spacing) / if (data.columns == 1) 2 else data.columns

        // Loading, composing, writing and uploading all run on the executor thread; only the
        // callback is posted to the main thread.
        ThreadUtils.executor.execute {
            val file = File(StoragePaths.imageDir() + System.currentTimeMillis())
            asyncLoadImageList(data)
            val bitmap = synthesizeImageList(data)
            val imagePath = ImageFileWriter.write(file, bitmap).path
            var url = UploadHelper.uploadImage(imagePath)
            MainThreadPoster.getInstance().post {
                callback(url)
            }
        }
    }
}
