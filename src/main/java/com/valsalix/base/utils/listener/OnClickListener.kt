package com.valsalix.base.utils.listener

/** A callback with one value. */
interface OnClickListener<T> {
    fun onClick(t: T)
}
