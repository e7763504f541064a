package com.valsalix.base.utils.listener

interface OnClickListener<T> {
    fun onClick(t: T)
}
