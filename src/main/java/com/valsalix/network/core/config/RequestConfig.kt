package com.valsalix.network.core.config

/** Headers that go on every request. */
interface RequestConfig {
    val headers: Map<String, String>
}
