package com.valsalix.code.component.gatherimage

import android.graphics.Bitmap

/** Grid parameters of a group avatar, and the member images loaded into it. */
class MultiImageData {
    var thumbWidth = 0
    var thumbHeight = 0
    var columns = 0
    var rows = 0
    var cellSize = 0
    val width get() = thumbWidth
    var spacing = 4
    var images: List<String> = emptyList()
    val bitmaps = ArrayList<Bitmap?>()
}
