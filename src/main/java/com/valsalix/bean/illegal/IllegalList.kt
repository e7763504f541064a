package com.valsalix.bean.illegal

/** One list of a country's words: the private ones, then the public ones. */
fun asIllegal(privateList: List<IllegalTextBean>, publicList: List<IllegalTextBean>): MutableList<IllegalTextBean> =
    (privateList + publicList).toMutableList()
