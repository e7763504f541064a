package com.valsalix.photo.engine

import android.widget.ImageView
import com.bumptech.glide.Glide

/** Loads picked photos and video frames (a path or a Uri string) into image views. */
object ImageEngine {
    @JvmStatic
    fun getInstance() = this

    fun loadPhoto(path: String?, view: ImageView) {
        Glide.with(view).load(path).into(view)
    }
}
