package com.valsalix.network.cache.model

enum class CacheMode {
    /** Always the network; nothing is stored. */
    NO_CACHE
}
