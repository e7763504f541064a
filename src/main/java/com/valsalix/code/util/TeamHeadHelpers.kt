package com.valsalix.code.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import com.valsalix.code.component.gatherimage.MultiImageData
import java.io.File
import java.net.URL
import java.util.concurrent.Executor
import java.util.concurrent.Executors

// The group avatar's steps, called by TeamHeadUtils.

/** [columns, rows]: 1 → 1×1, 2 → 2×1, 3-4 → 2×2, 5-9 → 3×3. */
fun calculateGridParam(images: List<String>): IntArray = when (images.size) {
    1 -> intArrayOf(1, 1)
    2 -> intArrayOf(2, 1)
    3, 4 -> intArrayOf(2, 2)
    else -> intArrayOf(3, 3)
}

/** Blocking: decodes each local path or http(s) URL into data.bitmaps, null where it fails. */
fun asyncLoadImageList(data: MultiImageData) {
    data.bitmaps.clear()
    data.images.take(9).mapTo(data.bitmaps) { path ->
        runCatching {
            (if (path.startsWith("http")) URL(path).openStream() else File(path).inputStream())
                .use { BitmapFactory.decodeStream(it) }
        }.getOrNull()
    }
}

/** Draws the bitmaps row by row into cells of cellSize, the grid centred in the thumb. */
fun synthesizeImageList(data: MultiImageData): Bitmap {
    val result = Bitmap.createBitmap(data.thumbWidth, data.thumbHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(result)
    val step = data.cellSize + data.spacing
    val left = (data.thumbWidth - data.columns * step + data.spacing) / 2
    val top = (data.thumbHeight - data.rows * step + data.spacing) / 2
    data.bitmaps.forEachIndexed { i, bitmap ->
        val x = left + i % data.columns * step
        val y = top + i / data.columns * step
        bitmap?.let { canvas.drawBitmap(it, null, Rect(x, y, x + data.cellSize, y + data.cellSize), null) }
    }
    return result
}

object ThreadUtils {
    val executor: Executor = Executors.newCachedThreadPool()
}

object ImageFileWriter {
    fun write(file: File, bitmap: Bitmap): File {
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}

object MainThreadPoster {
    fun getInstance() = this
    fun post(r: Runnable) {
        Handler(Looper.getMainLooper()).post(r)
    }
}
